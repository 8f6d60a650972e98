package com.calbedor.widget.xlistview;

/**
 * 数据更新回调方法
 */
public interface IDataUpdateCallback {
	/**
	 * 执行列表刷新操作
	 * 
	 * @param _result
	 */
	public void refresh(String _result);

	/**
	 * 执行加载更多操作
	 * 
	 * @param _result
	 */
	public void loadMore(String _result);

	/**
	 * 返回总分页
	 * 
	 * @return
	 */
	public int getPageCount();

	/**
	 * 数据刷新失败
	 */
	public void refreshFailed();

	/**
	 * 加载数据失败
	 */
	public void loadFailed();
}
