/*
 * Plain data holder of public string fields and a long timestamp, with no logic.
 */
package com.minenia.premiummalpha;

public class AppConfig {
    public String nome;
    public String packageName;
    public String account;
    public String categoriasMovie;
    public String categoriasSerie;
    public String subgrupos;
    public String dashboard;
    public String update;
    public long timestamp;
}
