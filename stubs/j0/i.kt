/* Replacement for the image loader's obfuscated custom target: sized (width, height), b(resource, transition) receives the image. */
package j0

import k0.d_2

abstract class i<T>(val width: Int, val height: Int) {
    abstract fun b(resource: T, transition: d_2<in T>?)
}
