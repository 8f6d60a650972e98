/*
 * Holds one download record. equals and hashCode look only at fileUrl, so in a HashSet or as a
 * HashMap key, two records with the same url count as one whatever their sizes, title or paths.
 */
package com.calbedor.xizang.voice;

/**
 * One stored download: the remote file, where it goes and how much of it has arrived. Two
 * downloads are the same when their fileUrl is.
 */
public class DownloadInfo {
    /**
     * No setter checks its value. Sizes start at 0 and strings at null.
     */
    private long totalSize;
    private long currentSize;
    private String data;
    private int type;
    private String image;
    private String fileUrl;
    private String title;
    private String fileName;
    private String filePath;

    public long getTotalSize() {
        return totalSize;
    }

    public void setTotalSize(long totalSize) {
        this.totalSize = totalSize;
    }

    public long getCurrentSize() {
        return currentSize;
    }

    public void setCurrentSize(long currentSize) {
        this.currentSize = currentSize;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getFileUrl() {
        return fileUrl;
    }

    public void setFileUrl(String fileUrl) {
        this.fileUrl = fileUrl;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Uses getClass rather than instanceof, so an instance of a subclass never equals a plain
        // DownloadInfo, even with the same fileUrl.
        if (o == null || getClass() != o.getClass()) return false;
        DownloadInfo that = (DownloadInfo) o;
        // Two records with null fileUrl are equal. Every other field is ignored, so updating
        // currentSize leaves equality unchanged.
        return fileUrl != null ? fileUrl.equals(that.fileUrl) : that.fileUrl == null;
    }

    @Override
    public int hashCode() {
        // Agrees with equals: the same fileUrl gives the same hash, and a null url hashes to 0.
        // Changing fileUrl while the object sits in a hash set leaves it in the bucket of the old
        // url.
        return fileUrl != null ? fileUrl.hashCode() : 0;
    }
}
