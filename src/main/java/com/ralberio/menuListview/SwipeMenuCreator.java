/*
 * Single-method callback that receives a SwipeMenu through create.
 */
package com.ralberio.menuListview;

public interface SwipeMenuCreator {

    void create(SwipeMenu menu);
}
