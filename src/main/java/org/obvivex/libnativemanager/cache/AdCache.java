package org.obvivex.libnativemanager.cache;

/**
 * Cache of loaded native ads, shared by the views of one provider; the views only create it.
 */
public class AdCache {
}
