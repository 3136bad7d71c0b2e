/*
 * Drives a list that walks down a tree one level at a time. The list always shows the children of
 * mCurrentDisplayNode. A click either descends into the clicked node, or, for a leaf, reports it
 * through the listener. onItemClick decides whether a node is a leaf from its child list, from a
 * single catch-all child, and from the optional depth limit measured by getCurrentDepth.
 * Navigation happens only when this adapter is also set as the list's item click listener. Moving
 * back up is left to callers through setCurrentDisplayNode. SimpleNode is a ready TreeNode whose
 * equality compares text and data.
 */
package com.oblalor.android.lib.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.oblalor.android.R;

import java.util.ArrayList;

/**
 * 树形列表的adapter
 * <p/>
 * 该adapter可以用来构建一棵数形列表，和ExpandableListView不同的是，两个界面的切换效果类似于
 * 一级目录到二级目录的切换，本质上来说还是基于BaseAdapter 并且实现了OnItemClickListener接口
 *
 * @see TreeListAdapter.TreeNode
 * @see android.widget.BaseAdapter
 */
public class TreeListAdapter extends BaseAdapter implements
        AdapterView.OnItemClickListener {

    //当前需要显示的节点
    private TreeNode mCurrentDisplayNode;
    //上下文
    private Context mContext;
    //树的根
    private TreeNode mRoot;
    //节点点击的监听器
    private OnLeafNodeSelectedListener mListener;
    //最大可以显示多少级，-1表示不限
    private int mMaxDepth = -1;

    /**
     * The root is the first node displayed, so its own text never appears as a row.
     */
    public TreeListAdapter(Context context, TreeNode rootNode) {
        mContext = context;
        mRoot = rootNode;
        mCurrentDisplayNode = mRoot;
    }

    public void setOnLeafNodeSelectedListener(OnLeafNodeSelectedListener listener) {
        mListener = listener;
    }

    public void setCurrentDisplayNode(TreeNode node) {
        mCurrentDisplayNode = node;
        // Tells the list to rebind its rows to the new node's children.
        notifyDataSetChanged();
    }

    public TreeNode getCurrentDisplayNode() {
        return mCurrentDisplayNode;
    }

    /**
     * 设置最大显示层级，-1表示不限
     */
    public void setMaxDepth(int depth) {
        mMaxDepth = depth;
    }

    /**
     * 返回当前显示节点的孩子的数量
     */
    @Override
    public int getCount() {
        ArrayList<TreeNode> children = mCurrentDisplayNode.getChildren();
        // A null child list counts as zero rows.
        return children == null ? 0 : children.size();
    }

    /**
     * 返回某个Item对应的Node
     */
    @Override
    public Object getItem(int position) {
        ArrayList<TreeNode> children = mCurrentDisplayNode.getChildren();
        return children == null ? null : children.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View result = null;
        if (convertView == null) {
            result = LayoutInflater.from(mContext).inflate(
                    R.layout.item_simple_text, parent, false);
        } else {
            result = convertView;
        }

        TreeNode item = (TreeNode) getItem(position);

        ((TextView) result.findViewById(R.id.text)).setText(item.getText());
        return result;
    }

    /**
     * ListItem的点击事件
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
            long id) {

        TreeNode item = (TreeNode) getItem(position);
        ArrayList<TreeNode> children = item.getChildren();
        boolean isLeaf = true;
        // For example, a node whose only child carries the catch-all prefix is selected rather
        // than opened.
        if (children != null && children.size() > 0) {
            isLeaf = false;
            if (children.size() == 1) {
                TreeNode node = children.get(0);
                //唯一的子节点是“全…”这类不限选项时，也算是leaf
                if (node.getText().startsWith("全")) {
                    isLeaf = true;
                }
            }
            //最大深度的限制
            if (mMaxDepth != -1 && getCurrentDepth() >= mMaxDepth) {
                isLeaf = true;
            }
        }

        // A leaf fires onLeafNodeSelected and then onNodeClick. A branch first switches the
        // display, so onNodeClick sees the new level already set.
        if (isLeaf) {
            if (mListener != null) {
                mListener.onLeafNodeSelected(item);
                mListener.onNodeClick(item);
            }
        } else {
            setCurrentDisplayNode(item);
            if (mListener != null) {
                mListener.onNodeClick(item);
            }
        }
    }

    /**一直往根节点走，根节点的深度标记为1*/
    public int getCurrentDepth() {
        // Walks parent links until it reaches a node equal to mRoot, or one with no parent. For
        // root→A→B with B displayed: B to A gives 2, A to root gives 3, and the walk stops because
        // the root has no parent. The result is 3.
        int depth = 1;
        TreeNode temp = mCurrentDisplayNode;
        while (temp.getParent() != null) {
            if (temp.equals(mRoot)) {
                break;
            }

            temp = temp.getParent();
            depth++;
        }

        return depth;
    }

    /**
     * 节点点击的监听器，叶子节点被选中时两个事件都会回调
     */
    public interface OnLeafNodeSelectedListener {
        public void onLeafNodeSelected(TreeNode node);
        public void onNodeClick(TreeNode node);
    }

    /**
     * 树节点的接口
     */
    public interface TreeNode {
        public String getText();
        public TreeNode getParent();
        public ArrayList<TreeNode> getChildren();
        public Object getData();
    }

    /**
     * TreeNode的一个简易版本的实现
     * 使用成员变量mText保存显示的文本
     * 使用成员变量mData，来组织一些技术上的支撑，比如每一个节点的id
     */
    public static class SimpleNode implements TreeNode {
        private String mText;
        private TreeNode mParent;
        private ArrayList<TreeNode> mChildren;
        private Object mData;

        public SimpleNode(String text, TreeNode parent,
                ArrayList<TreeNode> children, Object data) {
            mText = text;
            mParent = parent;
            mChildren = children;
            mData = data;
        }

        /**
         * 使用该节点添加孩子节点，孩子列表为空时会先创建
         */
        public void addChild(TreeNode node) {
            // The list is created lazily, because the constructor may be given null. addChild does
            // not set the child's parent; that comes only from the child's constructor.
            if (mChildren == null) {
                mChildren = new ArrayList<TreeNode>();
            }

            mChildren.add(node);
        }

        /**文本和数据都相等时视为同一节点*/
        @Override
        public boolean equals(Object o) {
            boolean result;
            // Two SimpleNodes with the same text and data count as equal, which can also end the
            // walk in getCurrentDepth early.
            if (o instanceof SimpleNode) {
                SimpleNode that = (SimpleNode) o;
                result = isEquals(mText, that.getText())
                        && isEquals(mData, that.getData());
            } else {
                // Any other kind of node is compared by identity.
                result = super.equals(o);
            }

            return result;
        }

        private boolean isEquals(Object o, Object that) {
            // Two nulls count as equal. A null and a value do not.
            return (o == null && that == null)
                    || (o != null && that != null
                    && o.equals(that));
        }

        @Override
        public String getText() {
            return mText;
        }

        @Override
        public TreeNode getParent() {
            return mParent;
        }

        @Override
        public ArrayList<TreeNode> getChildren() {
            return mChildren;
        }

        @Override
        public Object getData() {
            return mData;
        }
    }

}
