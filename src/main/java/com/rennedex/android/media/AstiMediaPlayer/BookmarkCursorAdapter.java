/*
 * Adapter for an expandable list of bookmarks grouped by tag. Each group row comes from the group
 * cursor, and getChildrenCursor queries that tag's bookmark rows. Check state lives in
 * groupChecked and in childChecked, which holds one boolean array per group sized to its child
 * count; the checkbox listeners update it using the view tags "g" and "g,c". Binding is delegated
 * to CommonAdapter. Because the bind callbacks receive no positions, getGroupView and getChildView
 * store currentGroupPosition and currentChildPosition just before calling the superclass that
 * invokes them.
 */
package com.rennedex.android.media.AstiMediaPlayer;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CursorTreeAdapter;
import android.widget.Filter;
import android.widget.FilterQueryProvider;
import android.widget.ListView;

import java.util.ArrayList;

public class BookmarkCursorAdapter extends CursorTreeAdapter {
  private Context context;

  private ListView lv = null;

  /**
   * The group cursor. It is replaced in requery when the list finds it closed.
   */
  private Cursor cursor;

  private SQLiteDatabase db;

  /**
   * Once set, every child row is rendered as an empty View. No method clears it.
   */
  private boolean bindSkip = false;

  private int currentGroupPosition = -1;
  private int currentChildPosition = -1;

  /**
   * tags and groupChecked are indexed by group position, and childChecked by group then child
   * position.
   */
  private String[] tags;
  private boolean[] groupChecked;
  private ArrayList<boolean[]> childChecked = null;

  /**
   * A group checkbox tag holds the group index. Checking a group sets every child's state, then
   * walks the visible rows and updates child checkboxes whose "g,c" tag has the same g. Group rows
   * have a one-part tag and are skipped by the length test.
   */
  private CompoundButton.OnCheckedChangeListener groupCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {

    @Override
    public void onCheckedChanged(CompoundButton buttonView,
        boolean isChecked) {
      int groupPosition = Integer.parseInt(buttonView.getTag().toString());
      groupChecked[groupPosition] = isChecked;

      boolean[] checked = childChecked.get(groupPosition);
      int cLength = checked.length;
      for (int j = 0; j < cLength; j++) {
        checked[j] = isChecked;
      }

      int childCount = lv.getChildCount();
      for (int j = 0; j < childCount; j++) {
        View v = lv.getChildAt(j);
        CheckBox fCheck = (CheckBox) v.findViewById(R.id.check);
        String[] pos = fCheck.getTag().toString().split(",");

        if (pos.length > 1) {
          int gPosition = Integer.parseInt(pos[0]);
          if (groupPosition == gPosition) {
            fCheck.setChecked(isChecked);
          }
        }
      }
    }
  };

  /**
   * Child tags are "g,c". Only that child's state changes; the group flag is left as it is.
   */
  private CompoundButton.OnCheckedChangeListener childCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {

    @Override
    public void onCheckedChanged(CompoundButton buttonView,
        boolean isChecked) {
      String[] pos = buttonView.getTag().toString().split(",");
      int groupPosition = Integer.parseInt(pos[0]);
      int childPosition = Integer.parseInt(pos[1]);

      boolean[] checked = childChecked.get(groupPosition);
      checked[childPosition] = isChecked;
    }
  };

  private String currentTag = null;

  /**
   * Written by getChildCheckedItemIndexes and read back by isCheckedItem.
   */
  boolean checkedItem = false;

  public BookmarkCursorAdapter(Context context, Cursor cursor,
      SQLiteDatabase db) {
    super(cursor, context);
    this.context = context;
    this.cursor = cursor;
    this.db = db;

    // The arrays are sized from the initial cursor. Each childChecked array takes the superclass
    // child count, which runs getChildrenCursor for that group.
    tags = new String[cursor.getCount()];
    groupChecked = new boolean[cursor.getCount()];
    childChecked = new ArrayList<boolean[]>(cursor.getCount());
    for (int i = 0; i < getGroupCount(); i++) {
      int cLength = getChildrenCount(i);
      childChecked.add(new boolean[cLength]);
    }

    CommonAdapter.loadPref(context);
  }

  @Override
  public View getGroupView(int groupPosition, boolean isExpanded,
      View convertView, ViewGroup parent) {
    // A closed cursor is replaced before the superclass reads from it.
    if (cursor.isClosed()) {
      requery();
    }

    // The parent list is kept so the listeners and bindView can reach the visible rows.
    lv = (ListView) parent;
    currentGroupPosition = groupPosition;
    // If binding throws, the exception is printed and convertView is returned as it was passed.
    try {
      convertView = super.getGroupView(groupPosition, isExpanded,
          convertView, parent);
    } catch (Exception e) {
      e.printStackTrace();
    }

    return convertView;
  }

  @Override
  protected View newGroupView(Context context, Cursor cursor,
      boolean isExpanded, ViewGroup parent) {
    LayoutInflater inflater = (LayoutInflater) context
    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    View v = inflater.inflate(R.layout.exlist_detail, null);

    CommonAdapter.initializeGroupView(v);

    return v;
  }

  @Override
  protected void bindGroupView(View view, Context context, Cursor cursor,
      boolean isExpanded) {
    // Relies on currentGroupPosition having been set in getGroupView just before this callback.
    int cLength = getChildrenCount(currentGroupPosition);
    CommonAdapter.setBindGroupInfo(cursor);
    CommonAdapter.bindGroupView(view, context, tags, cLength, currentGroupPosition, groupChecked, groupCheckedChangeListener);
  }

  @Override
  public View getChildView(int groupPosition, int childPosition,
      boolean isLastChild, View convertView, ViewGroup parent) {
    if (bindSkip == true) {
      convertView = new View(context);
    } else {
      currentGroupPosition = groupPosition;
      currentChildPosition = childPosition;
      try {
        convertView = super.getChildView(groupPosition, childPosition,
            isLastChild, convertView, parent);
      } catch (Exception e) {
      }
    }

    return convertView;
  }

  @Override
  protected View newChildView(Context context, Cursor cursor,
      boolean isLastChild, ViewGroup parent) {
    LayoutInflater inflater = (LayoutInflater) context
    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    View v = inflater.inflate(R.layout.list_detail, null);

    CommonAdapter.initializeView(v);

    return v;
  }

  @Override
  protected void bindChildView(View view, Context context, Cursor cursor,
      boolean isExpanded) {
    CommonAdapter.setBindInfo(this, cursor);
    // The current group's check array is passed with the child position that indexes into it.
    CommonAdapter.bindView(lv, view, context, currentChildPosition, childChecked.get(currentGroupPosition), childCheckedChangeListener);
    CommonAdapter.bindChildTag(view, currentGroupPosition, currentChildPosition);
  }

  @Override
  protected Cursor getChildrenCursor(Cursor groupCursor) {
    int columnIndex = groupCursor.getColumnIndex("tag");
    // Single quotes are doubled so the tag stays a valid SQL literal. For example, it's becomes
    // it''s.
    String tag = groupCursor.getString(columnIndex).replace("'", "''");
    // Children are ordered by path, then by playtime.
    String sql = "select _id, tag, path, playtime from "
      + "bookmark" + " where tag = '"
      + tag + "' order by path, playtime";
    return db.rawQuery(sql, null);
  }

  public String getCurrentTag() {
    return currentTag;
  }

  public String getTag(int groupPosition) {
    return tags[groupPosition];
  }

  public String[] getTags() {
    return tags;
  }

  public void setBindSkip() {
    bindSkip = true;
  }

  public ListView getListView() {
    return lv;
  }

  public ArrayList<Object> getCheckedItemIndexes() {
    return CommonAdapter.getCheckedItemIndexes(groupChecked);
  }

  public boolean[] getChildChecked(int groupPosition) {
    return childChecked.get(groupPosition);
  }

  public boolean isCheckedItem() {
    // Reset first, because getChildCheckedItemIndexes only ever sets the flag to true.
    checkedItem = false;
    getChildCheckedItemIndexes();
    return checkedItem;
  }

  /**
   * Returns one list per group holding the positions of its checked children, so each list's size
   * equals that group's count of checked children. Also sets checkedItem when any child is checked.
   */
  public ArrayList<ArrayList<Integer>> getChildCheckedItemIndexes() {
    ArrayList<ArrayList<Integer>> list = new ArrayList<ArrayList<Integer>>();

    int aLength = groupChecked.length;
    for (int i = 0; i < aLength; i++) {

      ArrayList<Integer> tempList = new ArrayList<Integer>();
      boolean[] checked = childChecked.get(i);
      int cLength = checked.length;
      for (int j = 0; j < cLength; j++) {
        if (checked[j] == true) {
          checkedItem = true;

          tempList.add(j);
        }
      }

      list.add(tempList);
    }

    return list;
  }

  /**
   * Rebuilds both arrays from the current group and child counts, so their sizes follow a changed
   * cursor.
   */
  public void clearCheck() {
    int gLength = getGroupCount();
    groupChecked = new boolean[gLength];
    if (childChecked != null) {
      childChecked.clear();
    }

    for (int i = 0; i < getGroupCount(); i++) {
      int cLength = getChildrenCount(i);
      childChecked.add(new boolean[cLength]);
    }
  }

  /**
   * Visible checkboxes are set after the state. Their listeners fire and write the same true
   * values again.
   */
  public void setAllCheck(ListView lv) {
    int count = getCursor().getCount();
    for (int i = 0; i < count; i++) {
      groupChecked[i] = true;
      boolean[] checked = childChecked.get(i);
      int cLength = checked.length;
      for (int j = 0; j < cLength; j++) {
        checked[j] = true;
      }
    }

    int childCount = lv.getChildCount();
    for (int j = 0; j < childCount; j++) {
      View v = lv.getChildAt(j);
      CheckBox fCheck = (CheckBox) v.findViewById(R.id.check);
      fCheck.setChecked(true);
    }
  }

  /**
   * clearCheck first gives fresh all-false arrays. Unchecking the visible rows then fires
   * listeners that write false into them.
   */
  public void setAllUnCheck(ListView lv) {
    clearCheck();

    int childCount = lv.getChildCount();
    for (int j = 0; j < childCount; j++) {
      View v = lv.getChildAt(j);
      CheckBox fCheck = (CheckBox) v.findViewById(R.id.check);
      fCheck.setChecked(false);
    }
  }

  public void displayCheckBox(ListView lv) {
    CommonAdapter.displayCheckBox(lv);
  }

  public void hideCheckBox(ListView lv) {
    CommonAdapter.hideCheckBox(lv);
  }

  public void switchFontSize(ListView lv) {
    CommonAdapter.switchFontSize(lv);
  }

  public int getGroupPosition() {
    return currentGroupPosition;
  }

  public int getChildPosition() {
    return currentChildPosition;
  }

  @Override
  public void changeCursor(Cursor cursor) {
    super.changeCursor(cursor);
  }

  @Override
  public String convertToString(Cursor cursor) {
    return super.convertToString(cursor);
  }

  @Override
  public Cursor getChild(int groupPosition, int childPosition) {
    return super.getChild(groupPosition, childPosition);
  }

  @Override
  public long getChildId(int groupPosition, int childPosition) {
    return super.getChildId(groupPosition, childPosition);
  }

  @Override
  public int getChildrenCount(int groupPosition) {
    return super.getChildrenCount(groupPosition);
  }

  @Override
  public Cursor getCursor() {
    return super.getCursor();
  }

  @Override
  public Filter getFilter() {
    return super.getFilter();
  }

  @Override
  public FilterQueryProvider getFilterQueryProvider() {
    return super.getFilterQueryProvider();
  }

  @Override
  public Cursor getGroup(int groupPosition) {
    return super.getGroup(groupPosition);
  }

  @Override
  public int getGroupCount() {
    return super.getGroupCount();
  }

  @Override
  public long getGroupId(int groupPosition) {
    // Every group reports id 0.
    return 0;
  }

  @Override
  public boolean hasStableIds() {
    return super.hasStableIds();
  }

  @Override
  public boolean isChildSelectable(int groupPosition, int childPosition) {
    return super.isChildSelectable(groupPosition, childPosition);
  }

  @Override
  public void notifyDataSetChanged() {
    super.notifyDataSetChanged();
  }

  @Override
  public void notifyDataSetChanged(boolean releaseCursors) {
    super.notifyDataSetChanged(releaseCursors);
  }

  @Override
  public void notifyDataSetInvalidated() {
    super.notifyDataSetInvalidated();
  }

  @Override
  public void onGroupCollapsed(int groupPosition) {
    super.onGroupCollapsed(groupPosition);
  }

  @Override
  public Cursor runQueryOnBackgroundThread(CharSequence constraint) {
    return super.runQueryOnBackgroundThread(constraint);
  }

  @Override
  public void setChildrenCursor(int groupPosition, Cursor childrenCursor) {
    super.setChildrenCursor(groupPosition, childrenCursor);
  }

  @Override
  public void setFilterQueryProvider(FilterQueryProvider filterQueryProvider) {
    super.setFilterQueryProvider(filterQueryProvider);
  }

  @Override
  public void setGroupCursor(Cursor cursor) {
    super.setGroupCursor(cursor);
  }

  /**
   * Loads a fresh bookmark cursor, registers it with CursorPool under these labels and swaps it
   * in. The field is updated so later isClosed checks look at the new cursor.
   */
  private void requery() {
    // changeCursor hands the new cursor to the superclass, which binds the group rows from it.
    Cursor cursor = AstiMediaPlayerList.sqlQueryBookmark(context);
    CursorPool.managingCursor("AstiMediaPlayerList", "requery", cursor);
    changeCursor(cursor);
    this.cursor = cursor;
  }
}
