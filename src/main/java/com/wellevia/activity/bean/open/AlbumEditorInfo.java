/*
 * Describes an editor request through public fields that the Builder fills step by step. build
 * returns the builder's single instance, so setters called after build still change the returned
 * object, and saveAlbum stays false unless it is set.
 */
package com.wellevia.activity.bean.open;

/**
 * An image to open in the editor, given as bytes or as a path, and whether the result is also
 * saved to the album.
 */
public class AlbumEditorInfo {
    public byte[] imageData;
    public String imagePath;
    public boolean saveAlbum;

    public static class Builder {
        private final AlbumEditorInfo info = new AlbumEditorInfo();

        public Builder setImageData(byte[] imageData) {
            info.imageData = imageData;
            return this;
        }

        public Builder setImagePath(String imagePath) {
            info.imagePath = imagePath;
            return this;
        }

        public Builder setSaveAlbum(boolean saveAlbum) {
            info.saveAlbum = saveAlbum;
            return this;
        }

        public AlbumEditorInfo build() {
            return info;
        }
    }
}
