package nl.quanorex.haven.ui.asset

private sealed class AssetTab {
    object Inventory : AssetTab()
    object Tasks : AssetTab()
    object Notes : AssetTab()
    object Calendar : AssetTab()
}
