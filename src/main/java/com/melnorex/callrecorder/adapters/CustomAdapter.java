/*
 * Turns four parallel string lists into list rows, each showing a call-direction icon, the call
 * type, a name, a number and a formatted duration. getView reads the same index from every list,
 * so the lists must stay equal in length, while getCount takes its size from the number list
 * alone. Durations are stored as text second counts and turned into HH:MM:SS by getDurationString
 * and twoDigitString.
 */
package com.melnorex.callrecorder.adapters;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.melnorex.callrecorder.R;

import java.util.ArrayList;

public class CustomAdapter extends BaseAdapter {

    Context context;
    public ArrayList<String> nameList;
    public ArrayList<String> numberList;
    public ArrayList<String> callTypeList;
    public ArrayList<String> durationList;
    Activity act;

        static class Myview {
        ImageView img;
        TextView calltype, Name, Number, duration;

    }

    public CustomAdapter(Context c,ArrayList<String> nameList,ArrayList<String> numberList,ArrayList<String> callTypeList,ArrayList<String> durationList ) {

        this.nameList = nameList;
        this.numberList = numberList;
        this.callTypeList = callTypeList;
        this.durationList = durationList;
        // The cast requires the passed context to be an Activity; any other Context throws
        // ClassCastException here.
        act = (Activity) c;
        context = c;
    }

    /*
     * (non-Javadoc)
     *
     * @see android.widget.Adapter#getCount()
     */
    @Override
    public int getCount() {
        // If any other list is shorter than numberList, getView throws IndexOutOfBoundsException
        // for the extra positions.
        return numberList.size();
    }

    /*
     * (non-Javadoc)
     *
     * @see android.widget.Adapter#getItem(int)
     */
    @Override
    public Object getItem(int arg0) {
        return null;
    }

    /*
     * (non-Javadoc)
     *
     * @see android.widget.Adapter#getItemId(int)
     */
    @Override
    public long getItemId(int position) {
        return 0;
    }

    /*
     * (non-Javadoc)
     *
     * @see android.widget.Adapter#getView(int, android.view.View,
     * android.view.ViewGroup)
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View row = null;
        Myview holder = null;
        String name, number, duration,ingOut;
        LayoutInflater inflater = act.getLayoutInflater();
        // convertView is never used, so each call inflates a new row and loads the font again on
        // the next line.
        row = inflater.inflate(R.layout.row, null);
        final Typeface tf = Typeface.createFromAsset(context.getAssets(), "fonts/Roboto-Light.ttf");

        // Rows alternate colors: odd positions are white, and even positions, starting at 0, use
        // the lightGray resource.
        if( position%2 == 1)
        {
            row.setBackgroundColor(Color.WHITE);
        }
        else
        {
            int color = context.getResources().getColor(R.color.lightGray);
            row.setBackgroundColor(color);
        }

        holder = new Myview();

        holder.img = (ImageView) row.findViewById(R.id.imageView1);
        holder.calltype = (TextView) row.findViewById(R.id.textView1);
        holder.Name = (TextView) row.findViewById(R.id.textView2);
        holder.Name.setTypeface(tf);
        holder.Number = (TextView) row.findViewById(R.id.textView3);
        holder.Number.setTypeface(tf);
        holder.duration = (TextView) row.findViewById(R.id.textView4);
        holder.duration.setTypeface(tf);

        row.setTag(holder);

        name = nameList.get(position);
        number = numberList.get(position);
        duration = durationList.get(position);
        ingOut = callTypeList.get(position);

        holder.calltype.setText(ingOut);

        // Any value other than "OUTGOING", in any letter case, gets the incoming icon.
        if (ingOut.equalsIgnoreCase("OUTGOING")) {
            holder.img.setImageResource(R.drawable.outgoing);
        } else {
            holder.img.setImageResource(R.drawable.incoming);
        }
        holder.Name.setText(name);
        holder.Number.setText(number);
        // The stored duration must parse as an integer number of seconds; otherwise
        // NumberFormatException is thrown.
        holder.duration.setText(getDurationString(Integer.parseInt(duration)));
        return row;

    }


    /**
     * For example, 3725 seconds gives 3725/3600 = 1 hour, 3725%3600 = 125 and 125/60 = 2 minutes,
     * and 3725%60 = 5 seconds, so the result is "01:02:05". Hours do not wrap at 24.
     */
    private String getDurationString(int duration){

        int hours = duration/3600;
        int minute = duration%3600/60;
        int second = duration%60;
        return twoDigitString(hours)+":"+twoDigitString(minute)+":"+twoDigitString(second);

    }

    private String twoDigitString(int number) {

        if (number == 0) {
            return "00";
        }

        // Single digits get a leading zero, so 7/10 == 0 gives "07", while 10 and above are
        // returned unchanged.
        if (number / 10 == 0) {
            return "0" + number;
        }

        return String.valueOf(number);
    }

}
