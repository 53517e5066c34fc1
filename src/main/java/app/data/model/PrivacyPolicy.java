package app.data.model;

/**
 * The app's privacy policy, held as HTML.
 */
public class PrivacyPolicy {
    private final String htmlText;

    public PrivacyPolicy(String htmlText) {
        this.htmlText = htmlText;
    }

    public String getHtmlText() {
        return htmlText;
    }
}
