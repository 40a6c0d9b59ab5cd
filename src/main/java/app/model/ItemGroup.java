/*
 * Pairs a title with a raw, untyped list of items; both start null, and setItems stores the given
 * list itself.
 */
package app.model;

import java.util.List;

/**
 * A titled group of items.
 */
public class ItemGroup {
  private List items;
  private String title;

  public List getItems() {
    return items;
  }

  public String getTitle() {
    return title;
  }

  public void setItems(List items) {
    this.items = items;
  }

  public void setTitle(String title) {
    this.title = title;
  }
}
