/*
 * Inflates one layout per list row and hands subclasses a holder wrapping a FrameLayout found in
 * it. A new row gets a fresh holder, runs myView_create once and keeps the holder as the view's
 * tag. A recycled row gets its holder back from that tag and passes through refreshListUi. Every
 * call then runs myView_setting and setConvertView.
 */
package velbetor.lib;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;

public abstract class MyBaseAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private Context context;
	/**
	 * Overwritten on each getView call, so it only refers to the most recently served row.
	 */
	private ViewHolder holder;
	private int xmlID=0;
	private int framelayoutID=0;
	public class ViewHolder{
		public FrameLayout main;
		public View[] v;
	}
	public MyBaseAdapter(Context context,int xmlID,int framelayoutID) {
		super();
		this.context=context;
		this.xmlID=xmlID;
		this.framelayoutID=framelayoutID;
	}

	/**
	 * 在我引用的控制项初始化的呼叫此函式，若使用listview，所有的v[]只会执行一次此函式
	 * @param viewholder
	 */
	abstract public void myView_create(ViewHolder viewholder,int position);
	/**
	 * 在使用listview时会不断的被呼叫
	 * @param viewholder
	 */
	abstract public void myView_setting(ViewHolder viewholder,int position);
	/**
	 * 此函数可刷新转换UI前的所有资料
	 */
	public void refreshListUi(ViewHolder viewholder){};
	/**
	 * 此函数为转换UI前的呼叫
	 */
	public void setConvertView(int position,View convertView){};

	@Override
	abstract public int getCount();

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		// Row ids are just positions.
		return position;
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if(convertView==null){
			if(inflater==null)inflater=LayoutInflater.from(context);
			holder=new ViewHolder();
			convertView=inflater.inflate(xmlID,null);
			// The cast fails if framelayoutID names a view that is not a FrameLayout.
			holder.main=(FrameLayout) convertView.findViewById(framelayoutID);
			myView_create(holder,position);
			// Storing the holder lets recycled rows skip inflation and lookup.
			convertView.setTag(holder);
		} else {
			holder=(ViewHolder) convertView.getTag();
			refreshListUi(holder);
		}
		myView_setting(holder,position);
		setConvertView(position,convertView);
		return convertView;
	}
}
