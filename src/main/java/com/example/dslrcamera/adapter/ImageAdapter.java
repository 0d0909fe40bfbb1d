/*
 * Supplies the gallery grid with one cell per image URI and draws each cell with setImageURI. A
 * tap turns the cell's URI into a File through its path and passes it, with the cell's adapter
 * position, to the callback set by setItemClickCallback. The list is kept by reference, not
 * copied.
 */
package com.example.dslrcamera.adapter;

import android.content.Context;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.example.dslrcamera.R;
import com.example.dslrcamera.callback.OnClickCallback;

import java.io.File;
import java.util.ArrayList;

public class ImageAdapter extends RecyclerView.Adapter<ImageAdapter.ViewHolder> {

    private final Context context;
    private final ArrayList<Uri> images;
    private OnClickCallback<File, Integer> itemClickCallback;

    public ImageAdapter(Context context, ArrayList<Uri> images) {
        this.context = context;
        this.images = images;
    }

    public void setItemClickCallback(OnClickCallback<File, Integer> itemClickCallback) {
        this.itemClickCallback = itemClickCallback;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot stays false because RecyclerView adds the cell to the grid itself.
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_image, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, int position) {
        final Uri uri = images.get(position);
        holder.image.setImageURI(uri);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The position is read at tap time rather than captured at bind time, so it stays
                // correct if cells have moved. The callback must be set before any tap, because a
                // null one throws here.
                itemClickCallback.onClickCallBack(new File(uri.getPath()), holder.getAdapterPosition());
            }
        });
    }

    @Override
    public int getItemCount() {
        return images.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final ImageView image;

        ViewHolder(View itemView) {
            super(itemView);
            image = (ImageView) itemView.findViewById(R.id.image);
        }
    }
}
