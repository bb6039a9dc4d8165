package com.minenia.premiummalpha;

/**
 * Jogo de um campeonato: os dois times, os seus escudos e o endereço da transmissão.
 */
public class Jogo {
    private String time1;
    private String time2;
    private String logo1;
    private String logo2;
    private String address;

    public String getTime1() {
        return time1;
    }

    public String getTime2() {
        return time2;
    }

    public String getLogo1() {
        return logo1;
    }

    public String getLogo2() {
        return logo2;
    }

    public String getAddress() {
        return address;
    }
}
