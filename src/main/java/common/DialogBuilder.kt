/*
 * Makes the Material Dialogs MaterialDialog class usable under this name.
 */
package common

typealias DialogBuilder = com.afollestad.materialdialogs.MaterialDialog
