/*
 * Runs two network diagnoses and reports their outcome through one static listener. The tunnel
 * check stores the given login name and a nonce-encrypted password on the launcher on a worker
 * thread, signals that the proxy server is ready, then calls back on the main thread. The tus
 * check copies the first asset under appstore/plugin/core/www to external storage, then uploads
 * that copy as one resumable chunk to the tus upload endpoint. Upload results and any exception
 * are sent to the listener as tus messages, while Log forwards free text as tunnel messages; all
 * of these are dropped when no listener is set.
 */
package com.welbefen.kit.plugin.android.dignostic;

import android.content.Context;
import android.content.res.AssetManager;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;

import com.welbefen.kit.MXKit;
import com.welbefen.kit.api.bean.MXError;
import com.welbefen.kit.api.callback.MXCommonCallBack;
import com.welbefen.kit.helper.ThreadHelper;
import com.welbefen.kit.internal.common.bean.UploadFile;
import com.welbefen.kit.internal.core.MXInterface;
import com.welbefen.kit.internal.startup.MXAppLauncher;
import com.welbefen.kit.utils.logutils.MXLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import unnamed.CryptoUtil;
import unnamed.FileUploader2;
import unnamed.RequestBuilder2;
import unnamed.UploadChunker;

/**
 * 管理网络诊断
 */
public class DiagnosisManager {
    
    
    
    /**
     * Every static method here reads this shared listener, and messages sent while it is null are
     * dropped, so it must be set before a diagnosis starts for its results to be seen.
     */
    public static IDiagnosisMsgPass iDiagnosisMsgPass;
    
    
    /**
     * Forwards text to the listener's tunnel channel; with no listener the text is discarded.
     */
    public static void Log(String log){
        if(iDiagnosisMsgPass != null){
            iDiagnosisMsgPass.tunnelMsg(log);
        }
    }
    
    /**
     * @Description 将 assets 中的文件复制到目标目录下
     * @param fileName
     * @param targetPath
     */
    private static void copyFile(Context context,String fileName,String targetPath){
        AssetManager am = context.getAssets();
        InputStream is = null;
        OutputStream os = null;
        try {
            // The target is targetPath plus the full asset path, so for fileName a/b.txt the copy
            // lands at targetPath/a/b.txt, and the missing subfolders are made next.
            String newFileName  = targetPath + "/" + fileName;
            
            is = am.open(fileName);
            
            File newFile = new File(newFileName);
            if (newFile.getParentFile() != null) {
                newFile.getParentFile().mkdirs();
            }
            // An existing copy is replaced; if it cannot be deleted, or the new file cannot be
            // created, the method logs and returns without throwing.
            if (newFile.exists() && !newFile.delete()) {
                MXLog.e("copyAssets", "[copyFile]Can't delete existing file");
                return;
            }
            if (!newFile.createNewFile()) {
                MXLog.e("copyAssets", "Can't create file: " + newFile.getName());
                return;
            }
            
            os = new FileOutputStream(newFile);
            // Streams in 1024-byte blocks until read returns -1, writing only the len bytes each
            // read filled, so a final partial block is not padded.
            int len = -1;
            byte[] buffer = new byte[1024];
            while ((len = is.read(buffer)) != -1) {
                os.write(buffer,0,len);
            }
            os.flush();
        } catch (Exception e) {
            // Failures are logged and rethrown, so the caller does not go on with a missing or partial copy.
            MXLog.e("copyAssets",e.getMessage());
            throw new RuntimeException(e);
        }finally {
            // Each stream is closed separately, so a failure closing the input does not stop the
            // output from closing; close errors are only logged.
            if(is != null){
                try {
                    is.close();
                } catch (IOException e) {
                    MXLog.e("copyAssets",e.getMessage());
                }
            }
            if(os != null){
                try {
                    os.close();
                } catch (IOException e) {
                    MXLog.e("copyAssets",e.getMessage());
                }
            }
        }
    }
    
    
    /**
     * @Description 分析隧道连接
     * @param account
     * @param pwd
     */
    public static void startTunnelDiagnosis(final String account, final String pwd,final MXCommonCallBack callBack) {
        // This try only covers scheduling the task; exceptions thrown later inside the worker's
        // run are not caught here.
        try {
            ThreadHelper.runOnWorker(new Runnable() {
                @Override
                public void run() {
                    // Credentials are set only when both are non-empty; otherwise no credentials
                    // are set and the proxy step still runs.
                    if(!TextUtils.isEmpty(account) && !TextUtils.isEmpty(pwd)){
                        MXAppLauncher.getInstance().setLoginName(account);
                        // A fresh nonce is stored next to the password encrypted with that same
                        // nonce, so the two stay paired for this login.
                        String nonce = CryptoUtil.generateNonce();
                        MXAppLauncher.getInstance().setNonce(nonce);
                        MXAppLauncher.getInstance().setPassword(CryptoUtil.encryptPassword(nonce,pwd));
                    }
                    MXKit.getInstance().proxyServerReady();
                    
                    
                    // The callback runs on the main thread after the proxy step returns, and its
                    // success value is always null.
                    ThreadHelper.runOnMain(new Runnable() {
                        @Override
                        public void run() {
                            if(callBack != null){
                                callBack.onSuccess(null);
                            }
                        }
                    });
                }
            });
        }catch (Exception e){
            MXLog.e("mx_app_warning",e);
        }
    }
    
   
    
    /**
     * @Description 诊断tus，回调 tus msg，外包用户自己存储与展示
     * @param mContext
     */
    public static void startTusDiagnosis(Context mContext) {
        AssetManager am = mContext.getAssets();
        try {
            // Only the first entry listed in this asset folder is used; an empty listing skips the
            // diagnosis without any message.
            String[] tempFiles = am.list("appstore/plugin/core/www");
            if(tempFiles != null && tempFiles.length != 0){
                String  fileName = "appstore/plugin/core/www/" + tempFiles[0];
                String savePath;
                // From Android 10 (Q) the app-specific external directory is used; older versions
                // write to the root of shared external storage.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    savePath = mContext.getExternalFilesDir(null).getAbsolutePath();
                } else {
                    savePath = Environment.getExternalStorageDirectory().getAbsolutePath();
                }
        
                copyFile(mContext,fileName,savePath);
    
                // Rebuilds the same path copyFile wrote to, savePath plus the full asset path.
                String filePath = savePath + File.separator + fileName;
    
                File tmpFile = new File(filePath);
                UploadFile uploadFile  = new UploadFile(tmpFile.getName(), tmpFile);
        
        
                // The copy goes up as the only chunker in the list, with resume turned on, to
                // MXInterface.UPLOAD_FILE_TUS.
                List<UploadChunker> chunkers = new ArrayList<>();
                UploadChunker chunker = new UploadChunker(uploadFile);
                chunkers.add(chunker);
        
                RequestBuilder2 rb = new RequestBuilder2();
                rb.setUrl(MXInterface.UPLOAD_FILE_TUS);
        
                FileUploader2 uploader = new FileUploader2();
                uploader.setResumeEnabled(true);
                // Only completion and failure reach the listener; progress, per-file completion
                // and reupload events are ignored.
                uploader.uploadFiles(mContext, chunkers, rb, true, new FileUploader2.UploadListener() {
                    @Override
                    public void onProgress(UploadChunker chunker) {
                    }
            
                    @Override
                    public void onComplete(UploadChunker chunker) {
                        if(iDiagnosisMsgPass != null){
                            iDiagnosisMsgPass.tusMsg("tus 上传文件成功");
                        }
                    }
            
                    @Override
                    public void onFail(UploadChunker chunker, MXError mxError) {
                        if(iDiagnosisMsgPass != null){
                            iDiagnosisMsgPass.tusMsg("tus 上传失败   \n\r" + mxError.getMessage());
                        }
                    }
            
            
                    @Override
                    public void onSingleComplete(UploadChunker chunker, String fileKey) {
                    }
            
                    @Override
                    public void onReupload(UploadChunker chunker) {
                    }
                });
            }
        } catch (Exception e) {
            // Also catches the RuntimeException copyFile throws when copying fails, reporting it
            // to the listener as a failed diagnosis.
            MXLog.e("mx_app_warning",e);
            if(iDiagnosisMsgPass != null){
                iDiagnosisMsgPass.tusMsg("tus 诊断失败   \n\r" + String.valueOf(e));
            }
        }
   
    }
    
    
    
    
}
