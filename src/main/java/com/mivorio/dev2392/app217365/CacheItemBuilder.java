/*
 * Mutable builder for CacheItem. The copy constructor seeds every field from an existing item, and
 * build() passes this builder to CacheItem.
 */
package com.mivorio.dev2392.app217365;

public final class CacheItemBuilder {
    int size;
    boolean enabled;
    CacheState kind;
    String title = "";

    public CacheItemBuilder(){

    }

    public CacheItemBuilder(CacheItem item){
        size = item.size;
        kind = item.kind;
        enabled = item.enabled;
        title = item.title;
    }

    public final CacheItem build(){
        return new CacheItem(this);
    }
}
