package brameza.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import brameza.cameraapp.R;
import brameza.model.Folder;

/**
 * Grid adapter over the given folder list. The list is held, not copied, so changes the caller
 * makes show up after notifyDataSetChanged.
 */
public class FolderAdapter extends BaseAdapter {

    private ArrayList<Folder> folders;
    private Context context;

    public FolderAdapter(Context context, ArrayList<Folder> resultItems) {
        this.context = context;
        this.folders = resultItems;
    }

    @Override
    public int getCount() {
        // getView treats the last position as the add button. A list with one item therefore shows
        // only that button.
        return folders.size();
    }

    @Override
    public Object getItem(int position) {
        return folders.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so an id changes when items before it are inserted or removed.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        final LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        if (convertView == null)
        {
            convertView = inflater.inflate(R.layout.grid_item, null);
        }
        TextView folderName = (TextView) convertView.findViewById(R.id.folderName);
        ImageView folderImage = (ImageView) convertView.findViewById(R.id.imageFolder);

        folderName.setText(folders.get(position).getName());

        // the last item is the "add folder" button
        if (position != (getCount()- 1)) {
            folderImage.setImageResource(R.drawable.folder_image);
            // a recycled "add folder" view must not keep the plus icon's fixed size
            folderImage.getLayoutParams().height = folderImage.getLayoutParams().width =
                    context.getResources().getDimensionPixelSize(R.dimen.folder_icon);
        } else {
            folderImage.setImageResource(R.drawable.folder_plus);
            // The plus icon gets a fixed size of 100 pixels.
            folderImage.getLayoutParams().height = 100;
            folderImage.getLayoutParams().width = 100;
        }
        // requestLayout makes the changed params take effect, also on a recycled view.
        folderImage.requestLayout();


        return convertView;
    }
}
