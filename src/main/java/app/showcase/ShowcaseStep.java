/*
 * Pairs the text shown in one tutorial overlay with the id that ShowcasePresenter passes to
 * onHidden.
 */
package app.showcase;

/**
 * Encapsulates a single showcase item
 */
public class ShowcaseStep {

  private String text;
  private int id;

  public String getText() {
    return text;
  }

  public int getId() {
    return id;
  }

  public void setText(String text) {
    this.text = text;
  }

  public void setId(int id) {
    this.id = id;
  }
}
