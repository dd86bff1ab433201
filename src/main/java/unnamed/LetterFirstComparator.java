/*
 * Orders strings so that those starting with a letter come before those that don't, with null
 * placed last. A single shared instance is created lazily by getInstance.
 */
package unnamed;

import java.util.Comparator;

public class LetterFirstComparator implements Comparator<String> {

    private static LetterFirstComparator instance;

    public static LetterFirstComparator getInstance(){

        if(instance == null){
            instance = new LetterFirstComparator();
        }

        return instance;
    }

    /**
     * 排序规则定义
     * 首字符为字母的排在前面，null 排在最后
     */
    @Override
    public int compare(String o1, String o2) {
        if(o1 == null && o2 == null) return 0;
        if(o1 == null) return 1;
        if(o2 == null) return -1;

        char[] chars1 = o1.toCharArray();
        char[] chars2 = o2.toCharArray();

        // An empty string becomes '\0', which is not a letter, so "" sorts after "a".
        char char1 = chars1.length > 0 ? chars1[0] : '\0';
        char char2 = chars2.length > 0 ? chars2[0] : '\0';

        // The comparison uses UTF-16 values, so 'Z' (90) sorts before 'a' (97).
        if(Character.isLetter(char1) && Character.isLetter(char2)) return Character.compare(char1, char2);

        if(Character.isLetter(char1) && !Character.isLetter(char2)) return  -1;

        if(!Character.isLetter(char1) && Character.isLetter(char2)) return 1;

        // Two strings that both start with a non-letter, such as "1" and "#", compare equal.
        return 0;

    }
}
