/*
 * Writes search conditions as SQL text with ? placeholders, adding each match value to a separate
 * argument list, and can qualify column names with a table prefix.
 */
package com.welbefen.kit.mail.k9.search;

import com.welbefen.kit.mail.k9.Account;

import java.util.List;

/**
 * Turns search conditions into an SQL where clause with its arguments.
 */
public class SearchSqlBuilder {

    /**
     * Appends the conditions, joined by OR; each value goes into the arguments.
     */
    public static void buildWhereClause(Account account, List<SearchSpecification.SearchCondition> conditions,
                                        StringBuilder query, List<String> selectionArgs) {
        // An empty list appends nothing and adds no arguments; the terms are not wrapped in
        // parentheses, so a caller that ANDs them with other terms must wrap them itself.
        for (int i = 0; i < conditions.size(); i++) {
            SearchSpecification.SearchCondition condition = conditions.get(i);
            if (i > 0) {
                query.append(" OR ");
            }
            String column = condition.field.getColumn();
            // Only the value goes into the arguments; the column text comes from the enum.
            // Example: SUBJECT, CONTAINS, "foo" appends "subject LIKE ?" and adds the argument
            // "%foo%".
            switch (condition.attribute) {
                case CONTAINS:
                    query.append(column).append(" LIKE ?");
                    selectionArgs.add("%" + condition.value + "%");
                    break;
                case STARTSWITH:
                    query.append(column).append(" LIKE ?");
                    selectionArgs.add(condition.value + "%");
                    break;
                case ENDSWITH:
                    query.append(column).append(" LIKE ?");
                    selectionArgs.add("%" + condition.value);
                    break;
                // EQUALS lands here, the only case that matches without a LIKE pattern.
                default:
                    query.append(column).append(" = ?");
                    selectionArgs.add(condition.value);
                    break;
            }
        }
    }

    /**
     * Puts the prefix before each whole-word occurrence of the given column names.
     */
    public static String addPrefixToSelection(String[] columnNames, String prefix, String selection) {
        String result = selection;
        for (String columnName : columnNames) {
            // The lookbehind skips a name that follows a dot or sits inside a longer word.
            // Example: columns {"uid"}, prefix "m.", selection "uid = ? OR folder_uid = ? OR x.uid
            // = ?" gives "m.uid = ? OR folder_uid = ? OR x.uid = ?".
            result = result.replaceAll("(?<=^|[^\\.\\w])\\b" + columnName + "\\b", prefix + columnName);
        }
        return result;
    }
}
