package dralalio.launcher.savesystem

/** An app entry that cannot be stored, such as one without a label or icon. */
class EntityException(message: String) : Exception(message)
