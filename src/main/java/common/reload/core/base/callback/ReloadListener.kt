/*
 * A single-method contract; each implementer decides what reloading means for it.
 */
package common.reload.core.base.callback

/** Something that can load its content again (run through ReloadTask). */
interface ReloadListener {
    fun reload()
}
