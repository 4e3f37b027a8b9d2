/*
 * Holds the text of one ad: its title, description and button label. Each is fixed at construction
 * and returned unchanged, and none is checked, so null passes through.
 */
package app.ads.core.model;

public class AdData {
    private final String title;
    private final String description;
    private final String buttonText;

    public AdData(String title, String description, String buttonText) {
        this.title = title;
        this.description = description;
        this.buttonText = buttonText;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getButtonText() {
        return buttonText;
    }
}
