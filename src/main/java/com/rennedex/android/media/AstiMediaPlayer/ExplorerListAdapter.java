/*
 * Shows an array of Files as list_detail rows, each with a checkbox whose state lives in a boolean
 * array indexed by position. Row rendering is handed to CommonAdapter: getView creates or recycles
 * a row, then passes the file, the check array and one shared listener to its bind helpers. The
 * selection methods skip directories, so check-all and the checked index list count only plain
 * files. Checkbox visibility and font size changes go to CommonAdapter with the ListView
 * remembered from inflation.
 */
package com.rennedex.android.media.AstiMediaPlayer;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;

/**
 * Shows fileList in the given order.
 */
public class ExplorerListAdapter extends ArrayAdapter<Object>
{
	private Context context;
	private ListView lv;
	/**
	 * Positions in checked and in the list match indexes here.
	 */
	private File[] fileList;
	private boolean[] checked;

    public ExplorerListAdapter( Context context, File[] fileList )
    {
        super( context, android.R.id.text1, fileList );
        this.context = context;
        this.fileList = fileList;
        lv = null;
        checked = new boolean[fileList.length];

        CommonAdapter.loadPref( context );
    }

	@Override
	public View getView( int position, View convertView, ViewGroup parent )
	{
		View view = convertView;
		if( view == null ){
			LayoutInflater mInflater = ( LayoutInflater )context.getSystemService( Context.LAYOUT_INFLATER_SERVICE );
			view = mInflater.inflate( R.layout.list_detail, null );
			CommonAdapter.initializeView( view );
			// The ListView is remembered only when a row is first inflated, so lv stays null until
			// then.
			lv = ( ListView )parent;
		}

		synchronized( view ){
			CommonAdapter.setBindInfo( this, fileList[position] );
			CommonAdapter.bindExplorerView( lv, view, context, position, checked, checkedChangeListener );
			CommonAdapter.bindFolder( view, fileList[position] );
		}

		return view;
	}

	/**
	 * Shared by all rows; it parses the checkbox tag as the row index, so each box's tag has to be
	 * its position.
	 */
	private CompoundButton.OnCheckedChangeListener checkedChangeListener = new CompoundButton.OnCheckedChangeListener()
    {
		public void onCheckedChanged( CompoundButton buttonView, boolean isChecked )
		{
			int position = Integer.parseInt( buttonView.getTag().toString() );
			checked[position] = isChecked;
		}
	};

	@Override
	public boolean hasStableIds()
	{
		return true;
	}

	public ListView getListView()
	{
		return lv;
	}

	public File getFile( int position )
	{
		return fileList[position];
	}

	public int getFileCount()
    {
        // ディレクトリを除いた数（getCheckedItemIndexesと同じ数え方）
        int count = 0;
        for( File file : fileList ){
            if( !file.isDirectory() ) count++;
        }
        return count;
    }

    public ArrayList<Object> getCheckedItemIndexes()
    {
    	ArrayList<Object> list = new ArrayList<Object>();
    	// Directories are skipped even when their flag is set; for example, with a directory and
    	// two files at indexes 0 to 2, all checked, this returns [1, 2].
    	int checkedLength = checked.length;
    	for( int i = 0; i < checkedLength; i++ )
		{
    		if( fileList[i].isDirectory() ) continue;
    		if( checked[i] ){
    			list.add( i );
    		}
		}
        return list;
    }

    public void clearCheck()
    {
    	// Reallocating clears every flag at once.
    	checked = new boolean[fileList.length];
    }

    /** ディレクトリ以外のファイルだけをチェック */
    public void setAllCheck()
    {
    	int count = fileList.length;
        for( int i = 0; i < count; i++ ){
            if( !fileList[i].isDirectory() ){
            	checked[i] = true;
            }
        }
        // 表示中の行のうち、ファイルのCheckBoxをチェック状態にする
        if( lv != null ){
        	int childCount = lv.getChildCount();
        	for( int j = 0; j < childCount; j++ ){
        		View v = lv.getChildAt( j );
        		TextView fFileName = ( TextView )v.findViewById( R.id.file_name );
        		TextView fFilePath = ( TextView )v.findViewById( R.id.dir_path );
            	if( fFileName == null || fFilePath == null ) continue;
            	// The path is rebuilt from the row's two texts, and a row that lacks either text
            	// view is skipped above.
            	String filePath = fFilePath.getText() + "/" + fFileName.getText();
        		if( !new File( filePath ).isDirectory() ){
        			CheckBox fCheck = (CheckBox)v.findViewById( R.id.check );
        			fCheck.setChecked( true );
        		}
        	}
        }
    }

    public void setAllUnCheck()
    {
    	clearCheck();

    	CommonAdapter.setAllUnCheck( lv );
    }

	public void displayCheckBox()
	{
		CommonAdapter.displayCheckBox( lv );
	}

	public void hideCheckBox()
	{
		CommonAdapter.hideCheckBox( lv );
	}

	public void switchFontSize()
	{
		CommonAdapter.switchFontSize( lv );
	}
}
