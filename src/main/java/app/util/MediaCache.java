package app.util;

import com.jalroLia.serveros.entity.PhotoData;

import java.util.ArrayList;
import java.util.List;

/**
 * The gallery media found by the last scan, kept for the life of the process so the album
 * screens can fill at once. The list is read as a copy of what was saved.
 */
public final class MediaCache {
    private static final MediaCache INSTANCE = new MediaCache();
    private volatile ArrayList<PhotoData> list = new ArrayList<>();

    private MediaCache() {
    }

    public static MediaCache get() {
        return INSTANCE;
    }

    public static MediaCache getInstance() {
        return INSTANCE;
    }

    public ArrayList<PhotoData> getList() {
        return new ArrayList<>(list);
    }

    public void setList(List<PhotoData> photos) {
        list = photos == null ? new ArrayList<>() : new ArrayList<>(photos);
    }

    public ArrayList<PhotoData> load() {
        return getList();
    }

    public void save(List<PhotoData> photos) {
        setList(photos);
    }

    public ArrayList<PhotoData> getAllPhotos() {
        return getList();
    }
}
