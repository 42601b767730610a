/*
 * Lists three cell types an adapter can tell apart: empty, loader and item.
 */
package com.telteza.transporter.ui.adapters

enum class CellTypeAdpater {
    EMPTY,
    LOADER,
    ITEM
}
