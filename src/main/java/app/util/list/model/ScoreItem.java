/*
 * Holds the single text of a SimpleScoreAdapter row; it is null until the constructor or setText
 * supplies it.
 */
package app.util.list.model;

/** One text row of SimpleScoreAdapter. */
public class ScoreItem {
    private String text;

    public ScoreItem() {
    }

    public ScoreItem(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }
}
