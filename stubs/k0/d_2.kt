/* Replacement for the image loader's obfuscated transition type, handed to a target with its image; the app passes it on unused. */
package k0

interface d_2<R>
