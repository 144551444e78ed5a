/*
 * Tells DiffUtil how two MediaItem lists relate. Two items count as the same only when their
 * attachment types are equal and both ids are non-null and equal. Contents use the same test, so
 * matched items are also treated as unchanged.
 */
package app.match.viewmodel;

import androidx.recyclerview.widget.DiffUtil;

import java.util.List;

import model.MediaItem;

public class MatchDiffCallback extends DiffUtil.Callback {

    private final List<MediaItem> oldList;
    private final List<MediaItem> newList;

    public MatchDiffCallback(List<MediaItem> oldList, List<MediaItem> newList) {
        this.oldList = oldList;
        this.newList = newList;
    }

    @Override
    public int getOldListSize() {
        return oldList.size();
    }

    @Override
    public int getNewListSize() {
        return newList.size();
    }

    @Override
    public boolean areItemsTheSame(int oldItemPosition, int newItemPosition) {
        // Position 0 in either list never matches, so the first row is always diffed as removed
        // and reinserted. Items with a null id never match either.
        if (oldItemPosition == 0 || newItemPosition == 0) return false;
        MediaItem oldItem = oldList.get(oldItemPosition);
        MediaItem newItem = newList.get(newItemPosition);
        return oldItem.getAttachmentType() == newItem.getAttachmentType()
                && oldItem.getId() != null && newItem.getId() != null && oldItem.getId().equals(newItem.getId());
    }

    @Override
    public boolean areContentsTheSame(int oldItemPosition, int newItemPosition) {
        if (oldItemPosition == 0 || newItemPosition == 0) return false;
        MediaItem oldItem = oldList.get(oldItemPosition);
        MediaItem newItem = newList.get(newItemPosition);
        return oldItem.getAttachmentType() == newItem.getAttachmentType()
                && oldItem.getId() != null && newItem.getId() != null && oldItem.getId().equals(newItem.getId());
    }
}
