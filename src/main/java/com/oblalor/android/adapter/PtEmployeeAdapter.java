/*
 * Lists PtEmployee records in pt_shop_employee_item rows showing name, gender, age, service and
 * rating counts, and a portrait. Row views are looked up once per inflated row and kept in a
 * ViewHolder on the row tag. The whole employee box is the click target: it carries the employee
 * as tag and uses the manage listener passed in by the caller, so that listener can read which
 * employee was chosen. Portraits load through PtActivity.loadImage with the owning activity.
 */
package com.oblalor.android.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.oblalor.android.control.PtActivity;
import com.oblalor.android.jiehuo.R;
import com.oblalor.android.model.PtEmployee;

import java.util.List;

public class PtEmployeeAdapter extends BaseAdapter implements ListAdapter {
    private int mLayoutId = R.layout.pt_shop_employee_item;

    private LayoutInflater mInflater;

    private List<PtEmployee> mEmployees;

    private PtActivity mPtActivity;

    private OnClickListener mManage;

    public PtEmployeeAdapter(PtActivity pt, List<PtEmployee> employees,
                             OnClickListener m) {
        super();
        this.mEmployees = employees;
        this.mPtActivity = pt;
        this.mManage = m;
        this.mInflater = (LayoutInflater) this.mPtActivity
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public void setmEmployees(List<PtEmployee> employees) {
        this.mEmployees = employees;
    }

    /**
     * Appends to the held list in place without notifying, so the caller calls
     * notifyDataSetChanged afterward.
     */
    public void addEmployees(List<PtEmployee> employees) {
        this.mEmployees.addAll(employees);
    }

    @Override
    public int getCount() {
        return mEmployees.size();
    }

    @Override
    public Object getItem(int position) {
        return mEmployees.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            convertView = mInflater.inflate(mLayoutId, null);

            holder = new ViewHolder();
            holder.mName = (TextView) convertView.findViewById(R.id.pt_name);
            holder.mGender = (TextView) convertView.findViewById(R.id.pt_gender);
            holder.mAge = (TextView) convertView.findViewById(R.id.pt_age);
            holder.mServiceAmount = (TextView) convertView.findViewById(R.id.pt_services_amount);
            holder.mCommentAmount = (TextView) convertView.findViewById(R.id.pt_comments_amount);
            holder.mGoodAmount = (TextView) convertView.findViewById(R.id.pt_good_amount);
            holder.mMidAmount = (TextView) convertView.findViewById(R.id.pt_mid_amount);
            holder.mBadAmount = (TextView) convertView.findViewById(R.id.pt_bad_amount);
            holder.mBoss = (ImageView) convertView.findViewById(R.id.pt_boss);
            holder.employeeBox = (LinearLayout) convertView.findViewById(R.id.pt_box);

            holder.mPortrait = (ImageView) convertView.findViewById(R.id.pt_portrait);

            convertView.setTag(holder);

        } else
            holder = (ViewHolder) convertView.getTag();

        PtEmployee employee = mEmployees.get(position);

        holder.employeeBox.setTag(employee);
        // isBoss 1 appends the 店长 marker, so a name X shows as X(店长); any other value shows the
        // plain name.
        if (employee.isBoss == 1) {
            holder.mName.setText(employee.mName + "(店长)");
        } else {
            holder.mName.setText(employee.mName);
        }

        holder.mGender.setText(employee.mGender);
        holder.mAge.setText(employee.mAge);

        // Counts are wrapped in brackets and services also get the 次 unit: 12 services show as
        // (12次), and 3 good ratings show as (3).
        holder.mServiceAmount.setText("(" + employee.mServiceAmount + "次)");
        holder.mCommentAmount.setText("(" + employee.mCommentAmount + ")");
        holder.mGoodAmount.setText("(" + employee.mGoodAmount + ")");
        holder.mMidAmount.setText("(" + employee.mMidAmount + ")");
        holder.mBadAmount.setText("(" + employee.mBadAmount + ")");

        // Requests a 90 by 90 portrait from mAvatarUrl into this row's image view, so a recycled
        // row gets the current employee's image requested.
        PtActivity.loadImage(mPtActivity, holder.mPortrait, employee.mAvatarUrl, 90, 90);

        holder.employeeBox.setTag(employee);
        // Because the box is both tagged and listened on, a tap hands the employee to the manage
        // listener through the view's tag.
        holder.employeeBox.setOnClickListener(mManage);

        return convertView;
    }

    private final class ViewHolder {
        TextView mName;
        TextView mGender;
        TextView mAge;
        ImageView mPortrait;
        TextView mServiceAmount;
        TextView mCommentAmount;
        TextView mGoodAmount;
        TextView mMidAmount;
        TextView mBadAmount;
        ImageView mBoss;

        LinearLayout employeeBox;
    }
}
