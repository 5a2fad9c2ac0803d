package com.dalvilor.smarttimeplus.client.widgets;

import com.smartgwt.client.widgets.tree.TreeGrid;

/**
 * Tree of application categories. The "categoryName" of the selected node narrows the
 * application search in ApplicationView.
 */
public class CategoryTreeGrid extends TreeGrid {

}
