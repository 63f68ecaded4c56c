/*
 * Always returns null; as Nothing? it fits any nullable factory type.
 */
package flow

internal object EmptyArrayProvider : () -> Nothing? {
  override fun invoke(): Nothing? {
    return null
  }
}
