package com.zenrezo.sdk;

/**
 * The game's pay request. The extension is the JSON that the pay plug-in reads.
 */
public class PayParams {
    private String extension;

    public String getExtension() {
        return extension;
    }

    public void setExtension(String extension) {
        this.extension = extension;
    }
}
