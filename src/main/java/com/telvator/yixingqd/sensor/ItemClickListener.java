/*
 * Listener that receives a list of integers when an item is clicked.
 */
package com.telvator.yixingqd.sensor;

import java.util.List;

public interface ItemClickListener {
  void onItemClick(List<Integer> parks);
}
