// Stand-in for the reading device (国学馆 reader), not the real device: its small library of books,
// catalogues, groups and chapters, with lookups and search. Names are short so every string the
// device sends stays within one signed length byte (127 bytes). Plain JDK.
package wifireader;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

final class Library {

    static final String FAVOURITES = "我的收藏";
    static final String ROOT = "/storage/sdcard0/读经机音频目录/";

    static final class Chapter {
        final String book;
        final String cat;
        final String group;
        final String name;
        final int seconds;

        Chapter(String book, String cat, String group, String name, int seconds) {
            this.book = book;
            this.cat = cat;
            this.group = group;
            this.name = name;
            this.seconds = seconds;
        }

        /** What the phone shows and highlights: "cat/chapter" or "cat/group/chapter". */
        String title() {
            return group.isEmpty() ? cat + "/" + name : cat + "/" + group + "/" + name;
        }

        String path() {
            return ROOT + book + "/" + cat + "/" + (group.isEmpty() ? "" : group + "/") + name;
        }
    }

    static final class Catalogue {
        final String book;
        final String name;
        final boolean grouped;
        final List<Chapter> chapters = new ArrayList<>();

        Catalogue(String book, String name, boolean grouped) {
            this.book = book;
            this.name = name;
            this.grouped = grouped;
        }
    }

    static final class Book {
        final String name;
        final List<Catalogue> catalogues = new ArrayList<>();

        Book(String name) {
            this.name = name;
        }

        List<Chapter> chapters() {
            List<Chapter> all = new ArrayList<>();
            for (Catalogue c : catalogues) {
                all.addAll(c.chapters);
            }
            return all;
        }
    }

    final List<Book> books = new ArrayList<>();
    private int counter;

    Library() {
        Book b = add("中文经典");
        cat(b, "大学", "经一章", "传一章", "传二章", "传三章");
        cat(b, "中庸", "天命之谓性", "君子中庸", "道其不行");
        Catalogue lunyu = grouped(b, "论语");
        group(lunyu, "上论", "学而第一", "为政第二", "八佾第三");
        group(lunyu, "下论", "先进第十一", "颜渊第十二");
        cat(b, "三字经", "人之初", "养不教");

        b = add("中国古典音乐");
        cat(b, "古琴曲", "高山流水", "平沙落雁", "梅花三弄");
        cat(b, "琵琶曲", "十面埋伏", "春江花月夜");

        b = add("英文经典");
        cat(b, "Sonnets", "Sonnet 18", "Sonnet 29", "Sonnet 116");
        cat(b, "Aesop's Fables", "The Fox and the Grapes", "The Tortoise and the Hare");

        b = add("西方古典音乐");
        cat(b, "巴赫", "G弦上的咏叹调", "小步舞曲");
        cat(b, "莫扎特", "G大调小夜曲", "土耳其进行曲");

        b = add("外文经典");
        cat(b, "Le Petit Prince", "Chapitre 1", "Chapitre 2");
        Catalogue haiku = grouped(b, "Haiku");
        group(haiku, "春", "古池や", "春の海");
        group(haiku, "秋", "柿くへば");

        b = add("名师讲堂");
        cat(b, "1.读经教育概说", "读经的意义", "读经的方法");
        Catalogue plan = grouped(b, "2.读经教育的全程规划");
        group(plan, "幼儿阶段", "儿童读经", "亲子共读");
        group(plan, "少年阶段", "经典背诵", "文言阅读");
    }

    private Book add(String name) {
        Book b = new Book(name);
        books.add(b);
        return b;
    }

    private void cat(Book b, String name, String... chapters) {
        Catalogue c = new Catalogue(b.name, name, false);
        b.catalogues.add(c);
        for (String ch : chapters) {
            c.chapters.add(new Chapter(b.name, name, "", ch, seconds()));
        }
    }

    private Catalogue grouped(Book b, String name) {
        Catalogue c = new Catalogue(b.name, name, true);
        b.catalogues.add(c);
        return c;
    }

    private void group(Catalogue c, String group, String... chapters) {
        for (String ch : chapters) {
            c.chapters.add(new Chapter(c.book, c.name, group, ch, seconds()));
        }
    }

    /** Lengths between 1:30 and 4:29, varying from chapter to chapter. */
    private int seconds() {
        return 90 + (counter++ * 47) % 180;
    }

    Book book(String name) {
        for (Book b : books) {
            if (b.name.equals(name)) {
                return b;
            }
        }
        return null;
    }

    Catalogue catalogue(String book, String cat) {
        Book b = book(book);
        if (b != null) {
            for (Catalogue c : b.catalogues) {
                if (c.name.equals(cat)) {
                    return c;
                }
            }
        }
        return null;
    }

    Chapter first() {
        return books.get(0).catalogues.get(0).chapters.get(0);
    }

    /** Chapters whose name, catalogue or group contains the query, ignoring case. */
    List<Chapter> search(String query, int max) {
        String q = query.trim().toLowerCase(Locale.ROOT);
        List<Chapter> found = new ArrayList<>();
        if (q.isEmpty()) {
            return found;
        }
        for (Book b : books) {
            for (Chapter ch : b.chapters()) {
                if (found.size() < max && (ch.name.toLowerCase(Locale.ROOT).contains(q)
                        || ch.cat.toLowerCase(Locale.ROOT).contains(q) || ch.group.toLowerCase(Locale.ROOT).contains(q))) {
                    found.add(ch);
                }
            }
        }
        return found;
    }
}
