package com.emc.esu.api;

/**
 * Contains an object identifier and optional metadata.
 */
public class ObjectResult {
    private ObjectId id;
    private MetadataList metadata;
    
    public ObjectId getId() {
        return id;
    }
    public void setId(ObjectId id) {
        this.id = id;
    }
    public MetadataList getMetadata() {
        return metadata;
    }
    public void setMetadata(MetadataList metadata) {
        this.metadata = metadata;
    }
    
    /**
     * An ObjectResult equals an ObjectId that matches its id, or an ObjectResult with the same id;
     * metadata is ignored. Anything else, null included, is not equal.
     */
    @Override
    public boolean equals(Object obj) {
        // naieve implementation but works for equality.
        if( obj instanceof ObjectId ) {
            return id.equals( obj );
        } else if( obj instanceof ObjectResult ) {
            return ((ObjectResult)obj).getId().equals( id );
        } else {
            return false;
        }
    } 

}
