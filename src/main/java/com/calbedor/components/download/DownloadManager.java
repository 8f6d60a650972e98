/*
 * Checks whether a remote file is already fully downloaded for the current app language and
 * returns its local path, but only after confirming the file on disk still has the recorded size.
 * A stale record is deleted from the DownloadDao so later lookups miss it.
 */
package com.calbedor.components.download;

import android.content.Context;

import com.calbedor.util.AppConstants;
import com.calbedor.util.Tool;

import java.util.List;

/**
 * 下载管理类
 */
public class DownloadManager {

    private DownloadDao mDownloadDao;
    private Context mContext;

    public DownloadManager(Context _context) {
        mDownloadDao = new DownloadDao(_context);
        mContext = _context;
    }

    /**
     * 判断某个远程文件是否已经在本地下载完成，并返回这个本地的文件路径
     *
     * @param _remoteUrl
     * @return _remoteUrl对应的本地文件路径，没有则返回null
     */
    public String getDownloadLocalPath(String _remoteUrl) {
        String filePath = null;
        // Matches only finished rows, where current_size equals total_size, for this link and
        // language.
        String whereClause = "current_size = total_size AND link = ? AND language = ?";
        // The language is CN when Tool.isChinese holds and BO otherwise, so a link downloaded
        // under one language is not found under the other.
        String language = Tool.isChinese(mContext) ? AppConstants.LanguageType.CN.name() : AppConstants.LanguageType.BO.name();
        String whereArgs[] = new String[]{_remoteUrl, language};
        List<DownloadEntity> downloadEntities = mDownloadDao.getEntities(whereClause, whereArgs);
        if (downloadEntities != null && downloadEntities.size() != 0) {

            // If several rows match, only the first is used.
            DownloadEntity downloadEntity = downloadEntities.get(0);
            filePath = downloadEntity.getFilePath();
            long totalSize = downloadEntity.getTotalSize();
            //判断文件是否存在
            if (!isFileAvailable(filePath, totalSize)) {
                //如果文件不存在了，则在数据库中删除此项记录
                String removeWhereClause = "file_path = ? AND language = ?";
                String removeWherArgs[] = new String[]{filePath, language};
                mDownloadDao.deleteEntities(removeWhereClause, removeWherArgs);
                return null;
            }
            return downloadEntities.get(0).getFilePath();
        }
        return null;
    }

    /**
     * 判断一个文件是否正常(存在且未损坏)
     *
     * @param _localPath 文件的本地路径
     * @param _fileSize  文件的正常大小
     * @return true 存在且文件大小等于原始大小 false
     */
    private boolean isFileAvailable(String _localPath, long _fileSize) {
        long localFileSize = Tool.getLocalFileSize(_localPath);
        // A result of -1 from Tool.getLocalFileSize counts as a missing file. Any other length
        // that differs from the record also fails, e.g. 900 bytes on disk against a 1000-byte
        // record.
        return localFileSize != -1 && _fileSize == localFileSize;
    }

    /**
     * 关闭DownloadManager
     */
    public void close() {
        mDownloadDao.close();
        // getDownloadLocalPath must not be called after close, since the DAO is now null.
        mDownloadDao = null;
    }

}
