package com.welbefen.kit.api.callback;

/**
 * Upload lifecycle hooks; progress is reported as finished out of total.
 */
public interface MXUploadCallback {
	/**
	 * 开始上传时需要进行的操作
	 */
	void onStart();

	/**
	 * 上传进度回调接口
	 * 
	 * @param finished
	 *            已经完成的上传进度
	 * @param total
	 *            需要上传的总进度
	 */
	void onProgress(long finished, long total);

	/**
	 * 上传完成时调用,上传完成后执行的操作
	 * 
	 * @param body
	 *            上传完成后的返回内容
	 */
	void onCompleted(Object body);

	/**
	 * 上传过程中出现错误时调用
	 * 
	 * @param e
	 *            具体错误内容
	 */
	void onError(Object e);

}
