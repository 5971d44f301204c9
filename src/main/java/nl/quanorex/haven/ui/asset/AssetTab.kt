/*
 * Names the four tabs an asset screen can show, as singleton cases.
 */
package nl.quanorex.haven.ui.asset

internal sealed class AssetTab {
    object Inventory : AssetTab()
    object Tasks : AssetTab()
    object Notes : AssetTab()
    object Calendar : AssetTab()
}
