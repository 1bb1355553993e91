package com.game.sdk.domain;

import java.util.List;

/** The user's vouchers for one payment. */
public class GameVoucher {
    /**
     * The voucher list splits these into type 12 and all others, keeping server order inside each
     * part.
     */
    private List<Voucher> list;

    public List<Voucher> getList() { return list; }

    /**
     * One voucher. Types: 1 and 2 ordinary, 3 card voucher, 10 save-money card not opened, 11 not
     * yet claimed, 12 unusable for this payment; -1 marks a title row over the unusable ones.
     */
    public static class Voucher {
        private String id;
        private String code;
        private String name;
        private String money;
        private int type;
        private int agent_id;
        private int limit_pay;
        private String end_time;
        private boolean recommend;
        /**
         * The voucher list overwrites this on every load. It is true only for the voucher whose
         * code equals TTWAppService.voucherCode.
         */
        private boolean select;
        /**
         * This is set only on the title row the voucher list builds. It holds the unusable
         * vouchers the row expands into.
         */
        private List<Voucher> unUselist;

        public String getId() { return id; }
        public String getCode() { return code; }
        public void setCode(String code) { this.code = code; }
        public String getName() { return name; }
        public String getMoney() { return money; }
        public int getType() { return type; }
        public void setType(int type) { this.type = type; }
        public int getAgent_id() { return agent_id; }
        public int getLimit_pay() { return limit_pay; }
        public String getEnd_time() { return end_time; }
        public boolean isRecommend() { return recommend; }
        public boolean isSelect() { return select; }
        public void setSelect(boolean select) { this.select = select; }
        public List<Voucher> getUnUselist() { return unUselist; }
        public void setUnUselist(List<Voucher> unUselist) { this.unUselist = unUselist; }
    }
}
