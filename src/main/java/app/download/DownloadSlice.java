package app.download;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.ListIterator;
import java.util.Objects;

/**
 * 封装下载分片
 */
public class DownloadSlice {
    /**
     * Fields are public and change in place; equals and hashCode use all four fields.
     */
    public int index;//分片索引
    public long start;//起始点
    public long position;//下载位置
    public long totalLength;//分段总长度

    public DownloadSlice(int index, long start, long position, long total) {
        this.index = index;
        this.start = start;
        this.position = position;
        this.totalLength = total;
    }

    /**
     * Returns true if this object is the same as the given target object.
     *
     * @param value the target object
     * @return boolean
     */
    @Override
    public boolean equals(Object value) {
        if (this == value) return true;
        if ((value instanceof DownloadSlice)) {
            DownloadSlice slice = (DownloadSlice) value;
            return index == slice.index
                    && start == slice.start
                    && position == slice.position
                    && totalLength == slice.totalLength;
        }

        return false;
    }

    @Override
    public int hashCode() {
        return Objects.hash(index, start, position, totalLength);
    }

    /**
     * Returns the slice info to String.
     *
     * @return string
     */
    @Override
    public String toString() {
        // FORMAT: index|start|position|total
        StringBuilder builder = new StringBuilder();
        builder.append(Integer.toString(index))
                .append("|").append(Long.toString(start))
                .append("|").append(Long.toString(position))
                .append("|").append(Long.toString(totalLength));
        return builder.toString();
    }

    /**
     * Join slice info list.
     *
     * @param sliceList the list of slice info
     * @return string, split by semicolon
     */
    public static String joinSlices(List<DownloadSlice> sliceList) {
        // An empty list gives "", and parseSlices turns that back into null, not an empty list.
        if (sliceList.isEmpty()) return "";

        StringBuilder builder = new StringBuilder();
        for (ListIterator<DownloadSlice> iter = sliceList.listIterator(); iter.hasNext(); ) {
            DownloadSlice slice = iter.next();
            builder.append(slice.toString());
            if (iter.hasNext()) builder.append(";");
        }
        return builder.toString();
    }

    /**
     * Parse slice info list from string.
     *
     * @param value the string to parse
     * @return the list of slice info
     */
    public static List<DownloadSlice> parseSlices(String value) {
        if (TextUtils.isEmpty(value)) return null;

        List<DownloadSlice> list = new ArrayList<DownloadSlice>();
        String part[] = value.split(";");
        for (String p : part) {
            // A segment that is empty, has the wrong number of fields, or fails to parse becomes a
            // slice of all -1 values instead of being skipped, so list indices still match the
            // stored segments.
            DownloadSlice slice = new DownloadSlice(-1, -1, -1, -1);
            if (!TextUtils.isEmpty(p)) {
                String[] piece = p.split("\\|");
                if (piece.length == 4) {
                    try {
                        slice.index = Integer.parseInt(piece[0]);
                        slice.start = Long.parseLong(piece[1]);
                        slice.position = Long.parseLong(piece[2]);
                        slice.totalLength = Long.parseLong(piece[3]);
                    } catch (Exception e) {
                        slice.index = -1;
                        slice.start = -1;
                        slice.position = -1;
                        slice.totalLength = -1;
                    }
                }
            }
            list.add(slice);
        }
        return list;
    }
}
