// Stand-in for the Shareable library: hands a message and link to Android's ACTION_SEND share chooser.
package com.robertsimoes.shareable;

import android.content.Context;
import android.content.Intent;

/**
 * Shares text through the system chooser, where the user picks the app.
 */
public class Shareable {

    private final Context context;
    private final String message;
    private final String url;

    private Shareable(Builder builder) {
        this.context = builder.context;
        this.message = builder.message;
        this.url = builder.url;
    }

    public void share() {
        StringBuilder text = new StringBuilder();
        if (message != null) {
            text.append(message);
        }
        if (url != null) {
            if (text.length() > 0) {
                text.append(' ');
            }
            text.append(url);
        }
        Intent sendIntent = new Intent(Intent.ACTION_SEND);
        sendIntent.setType("text/plain");
        sendIntent.putExtra(Intent.EXTRA_TEXT, text.toString());
        context.startActivity(Intent.createChooser(sendIntent, null));
    }

    public static class Builder {

        private final Context context;
        private String message;
        private String url;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder message(String message) {
            this.message = message;
            return this;
        }

        public Builder url(String url) {
            this.url = url;
            return this;
        }

        /**
         * Every channel goes through the same chooser, so the channel does not change the share.
         */
        public Builder socialChannel(int socialChannel) {
            return this;
        }

        public Shareable build() {
            return new Shareable(this);
        }
    }
}
