package app.core

import kotlinx.serialization.KSerializer

/**
 * [KSerializer] which additionally exposes the serializers of its children.
 */
public interface GeneratedSerializer<T> : KSerializer<T> {

  /**
   * Gives the serializers of this type's children.
   */
  public fun childSerializers(): Array<KSerializer<*>>
}
