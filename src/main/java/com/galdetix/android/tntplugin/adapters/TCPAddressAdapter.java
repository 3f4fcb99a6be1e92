package com.galdetix.android.tntplugin.adapters;

import android.content.SharedPreferences;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.galdetix.android.tntplugin.plugin.R;

import java.util.ArrayList;

/***
 * Manages a list of TCP ip addresses and feeds result to TABLEVIEW on UI
 */
public class TCPAddressAdapter extends BaseAdapter {
    private static final String TAG = "TCPAddressAdapter";
    private Resources resources;
    private SharedPreferences sharedPreferences;
    private LayoutInflater inflater;
    /**
     * Null until addTCPAddresses is called; getCount, addTCPAddress and deleteAllTCPAddresses all
     * need it to be set first.
     */
    private ArrayList<String> ipAddresses;//list of ip addresses to populate the listview or tableview

    /**
     * Class Constructor
     */
    public TCPAddressAdapter(LayoutInflater inflater, SharedPreferences sharedPreferences, Resources resources) {
        this.inflater = inflater;
        this.resources = resources;
        this.sharedPreferences = sharedPreferences;
    }

    public ArrayList<String> getTCPAddresses() {
        return ipAddresses;
    }

    public void addTCPAddresses(ArrayList<String> ipAddresses) {
        // Keeps the caller's list itself, so row removals and deleteAllTCPAddresses also change
        // that list.
        this.ipAddresses = ipAddresses;
        notifyDataSetChanged();
    }

    public void addTCPAddress(String ipAddress) {
        this.ipAddresses.add(ipAddress);
        notifyDataSetChanged();
    }

    public void deleteAllTCPAddresses() {
        this.ipAddresses.clear();
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return ipAddresses.size();
    }

    @Override
    public Object getItem(int position) {
        return ipAddresses.get(position);
    }

    @Override
    public long getItemId(int position) {
        // All rows share id 0.
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        if (convertView == null) {
            convertView = inflater.inflate(R.layout.tcp_address_list_item, parent, false);
        }

        String ipAddress = ipAddresses.get(position);
        TextView ipAddressTextView = convertView.findViewById(R.id.tcp_ipAddress_list_entry);//ip address text view
        // The click listener is replaced on every bind and captures this call's position;
        // remove(int) drops the entry at that index, not a matching value.
        Button removeIpAddressBtn = convertView.findViewById(R.id.remove_tcp_btn);//button to remove ip address

        //populate table view with ip address list elements
        if (ipAddress != null) {
            // A null entry leaves whatever text the recycled view last showed.
            ipAddressTextView.setText(ipAddress);
        }

        //remove ip address button
        removeIpAddressBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //remove ip address from current list
                ipAddresses.remove(position);
                //update table view
                notifyDataSetChanged();
            }
        });

        return convertView;
    }
}
