// Stand-in for the app's backend server, which can't be had here: the data that only the
// operator of the real service enters (cities, categories, jewellery types, banner slides, tags,
// handover points and page texts), read once at start from a JSON file.
package backend;

import com.google.gson.Gson;

import java.io.IOException;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Field names are the JSON keys of the data file, and most of them are also the keys the app
 * reads, so these objects are written out as they are.
 */
class OperatorData {

    static class City {
        String city_id;
        String city;
        String province;
    }

    static class Category {
        String gc_id;
        String gc_name;
        String gc_parent_id;
        List<Category> child_cat;
    }

    static class Kind {
        String gn_id;
        String gn_name;
        String gn_desc;
    }

    static class Slide {
        String slide_id;
        String slide_sort;
        int slide_cid;
        String slide_url;
        String slide_pic;
    }

    static class Tag {
        String goods_tag_id;
        String tag_name;
        String city_id;
    }

    // a handover point; an empty gc_id serves every category of its city
    static class Point {
        String ga_address_id;
        String gc_id;
        String city_id;
        String address;
        String ga_lat;
        String ga_lng;
    }

    static class Page {
        String title;
        String text;
    }

    List<City> cities = new ArrayList<>();
    List<Category> categories = new ArrayList<>();
    List<Kind> necklaces = new ArrayList<>();
    List<Slide> slides = new ArrayList<>();
    List<Tag> index_tags = new ArrayList<>();
    List<Tag> search_tags = new ArrayList<>();
    List<Point> addresses = new ArrayList<>();
    Map<String, Page> pages;

    static OperatorData load(String file, Gson gson) throws IOException {
        OperatorData data;
        try (Reader in = Files.newBufferedReader(Paths.get(file), StandardCharsets.UTF_8)) {
            data = gson.fromJson(in, OperatorData.class);
        }
        if (data == null) {
            throw new IOException("empty operator data file: " + file);
        }
        // top categories get parent "0", children their parent's id
        for (Category c : data.categories) {
            c.gc_parent_id = "0";
            if (c.child_cat == null) {
                c.child_cat = new ArrayList<>();
            }
            for (Category child : c.child_cat) {
                child.gc_parent_id = c.gc_id;
            }
        }
        return data;
    }

    City city(String id) {
        for (City c : cities) {
            if (c.city_id.equals(id)) {
                return c;
            }
        }
        return null;
    }

    /** A top category or a child category by id. */
    Category category(String id) {
        for (Category c : categories) {
            if (c.gc_id.equals(id)) {
                return c;
            }
            for (Category child : c.child_cat) {
                if (child.gc_id.equals(id)) {
                    return child;
                }
            }
        }
        return null;
    }

    Kind kind(String id) {
        for (Kind k : necklaces) {
            if (k.gn_id.equals(id)) {
                return k;
            }
        }
        return null;
    }

    Point point(String id) {
        for (Point p : addresses) {
            if (p.ga_address_id.equals(id)) {
                return p;
            }
        }
        return null;
    }
}
