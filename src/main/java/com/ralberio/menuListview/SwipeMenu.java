package com.ralberio.menuListview;

/**
 * The menu a SwipeMenuCreator fills; nothing in the app adds items yet.
 */
public class SwipeMenu {
}
