/*
 * Holds the server base URL so it can be swapped at runtime. The AtomicReference makes a newly set
 * value visible to threads calling url().
 */
package fr.dalrolix.lec.network;

import java.util.concurrent.atomic.AtomicReference;

public class ChangeableBaseUrl {

    private final AtomicReference<String> baseUrl;

    public ChangeableBaseUrl(String url) {
        this.baseUrl = new AtomicReference<>(url);
    }

    public void setBaseUrl(String url) {
        baseUrl.set(url);
    }

    public String url() {
        return baseUrl.get();
    }

}
