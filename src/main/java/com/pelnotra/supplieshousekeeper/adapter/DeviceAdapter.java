/*
 * Lists devices with a name, an address and a status label, and reports row taps through
 * ItemClickListener. The adapter keeps the caller's list by reference. getDeviceList returns that
 * list and addNewDeviceList replaces its contents in place.
 */
package com.pelnotra.supplieshousekeeper.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.pelnotra.supplieshousekeeper.R;
import com.pelnotra.supplieshousekeeper.bean.Device;

import java.util.List;

public class DeviceAdapter extends RecyclerView.Adapter<DeviceAdapter.ViewHolder> {

    /**
     * Status value shown as connected. The binder also recognises the values 10 and 12.
     */
    public static final int CONNECTED = 14;
    ItemClickListener mItemClickListener;
    private List<Device> mDeviceList;


    public void setOnItemClickListener(ItemClickListener itemClickListener) {
        this.mItemClickListener = itemClickListener;
    }

    /**
     * Clears and refills the held list, then redraws every row. If the adapter was built with a
     * null list, nothing is copied but the redraw still happens.
     */
    public void addNewDeviceList(List<Device> deviceList) {
        if (mDeviceList != null) {
            mDeviceList.clear();
            mDeviceList.addAll(deviceList);
        }
        notifyDataSetChanged();
    }

    /**
     * Empties the list without notifying the RecyclerView, so the caller must trigger a refresh.
     */
    public void clearDeviceList() {
        if (mDeviceList != null) {
            mDeviceList.clear();
        }
    }

    public List<Device> getDeviceList() {
        return mDeviceList;
    }

    public DeviceAdapter(List<Device> deviceList) {
        mDeviceList = deviceList;
    }

    static class ViewHolder extends RecyclerView.ViewHolder {


        TextView mDeviceName;
        TextView mDeviceAddress;
        TextView mDeviceStatus;

        public ViewHolder(View view) {
            super(view);
            mDeviceName = view.findViewById(R.id.tv_device_name);
            mDeviceAddress = view.findViewById(R.id.tv_device_address);
            mDeviceStatus = view.findViewById(R.id.tv_device_status);
        }
    }

    public interface ItemClickListener {
        void onItemClick(int position);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_device, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final int pos = position;
        Device device = mDeviceList.get(position);
        holder.mDeviceName.setText(device.getDeviceName());
        holder.mDeviceAddress.setText(device.getDeviceAddress());
        // Status 10 shows "未配对" (not paired), 12 shows "点击连接打印机" (tap to connect the printer) and
        // 14 shows "已连接" (connected). Any other value leaves the label as the reused view last had
        // it.
        if (device.getDeviceStatus() == 10) {
            holder.mDeviceStatus.setText("未配对");
        }
        if (device.getDeviceStatus() == 12) {
            holder.mDeviceStatus.setText("点击连接打印机");
        }
        if (device.getDeviceStatus() == CONNECTED) {
            holder.mDeviceStatus.setText("已连接");
        }
        // The position is captured at bind time. Without a listener a tap does nothing. With one,
        // a status 12 row switches its label to "正在连接" (connecting) before the listener is called.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mItemClickListener != null) {
                    if (device.getDeviceStatus() == 12) {
                        holder.mDeviceStatus.setText("正在连接");
                    }
                    mItemClickListener.onItemClick(pos);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return mDeviceList != null ? mDeviceList.size() : 0;
    }
}
