/*
 * Gson target for the channel API reply: a data list of channels, each with an id, a category id
 * and name, a stream address, a logo and an EPG event list. ChannelCategory groups these
 * ChannelData entries by id_categoria, and EpgDay groups their EpgEvent entries by day.
 */
package com.minenia.premiummalpha;

import java.util.List;

/**
 * Resposta da API de canais: {"data":[canal, ...]}.
 */
public class OutputJSON {
    /**
     * Null when the reply has no data key; an empty array gives an empty list.
     */
    private List<ChannelData> data;

    public List<ChannelData> getData() {
        return data;
    }

    public static class ChannelData {
        /**
         * The field names must match the JSON keys exactly, including the upper-case ID.
         */
        private int ID;
        private String name;
        private String logo;
        private String address;
        private int id_categoria;
        private String categoria;
        /**
         * Null for a channel whose JSON has no epg key.
         */
        private List<EpgEvent> epg;
        // Estado local (favoritos), não vem do JSON
        private transient boolean favorite;

        public int getID() {
            return ID;
        }

        public String getName() {
            return name;
        }

        public String getLogo() {
            return logo;
        }

        public String getAddress() {
            return address;
        }

        public int getId_categoria() {
            return id_categoria;
        }

        public String getCategoria() {
            return categoria;
        }

        public List<EpgEvent> getEpg() {
            return epg;
        }

        public boolean isFavorite() {
            return favorite;
        }

        public void setFavorite(boolean favorite) {
            this.favorite = favorite;
        }

        public static class EpgEvent {
            /**
             * id has no getter, so only name, the two times and playbackUrl are read.
             */
            private String id;
            private String name;
            private String time;
            private String endTime;
            private String playbackUrl;

            public String getName() {
                return name;
            }

            public String getTime() {
                return time;
            }

            public String getEndTime() {
                return endTime;
            }

            public String getPlaybackUrl() {
                return playbackUrl;
            }
        }
    }
}
