/*
 * Builds a greenDAO schema in code and writes the generated entity and DAO sources into
 * ./src/main/java under the package net.eldazo.ypzdw.model. main creates schema version 1 and lets
 * trySetupEntity add the area, History and CartData entities. It then hands the finished schema to
 * DaoGenerator, so every entity must be added before generateAll runs.
 */
package net.eldazo.ypzdw.tool;

import de.greenrobot.daogenerator.DaoGenerator;
import de.greenrobot.daogenerator.Entity;
import de.greenrobot.daogenerator.Schema;

public class Generator {
    public static void main(String[] args) throws Exception {
        Schema schema = new Schema(1, "net.eldazo.ypzdw.model");

        trySetupEntity(schema);

        DaoGenerator daoGenerator = new DaoGenerator();
        daoGenerator.generateAll(schema, "./src/main/java");
    }

    private static void trySetupEntity(Schema schema) {
        area(schema);
        cart(schema);
    }

    /**
     * Province, City and District each get the same three columns: a long key c, a string n and a
     * long p. No relation between them is declared here, so any link between the entities exists
     * only as stored values.
     */
    private static void area(Schema schema) {
        Entity province = schema.addEntity("Province");
        Entity city = schema.addEntity("City");
        Entity district = schema.addEntity("District");
        Entity history = schema.addEntity("History");

        province.implementsSerializable();
        city.implementsSerializable();
        district.implementsSerializable();

        // province code
        province.addLongProperty("c").primaryKey().unique();
        // city code
        city.addLongProperty("c").primaryKey().unique();
        // district code
        district.addLongProperty("c").primaryKey().unique();

        province.addStringProperty("n");
        city.addStringProperty("n");
        district.addStringProperty("n");

        province.addLongProperty("p");
        city.addLongProperty("p");
        district.addLongProperty("p");

        // history
        history.implementsSerializable();
        // Unlike the three area entities, History has no chosen key and uses a generated
        // autoincrement id.
        history.addIdProperty().autoincrement();
        history.addLongProperty("time");
        history.addStringProperty("content");
        history.addIntProperty("type");
    }

    private static void cart(Schema schema) {
        // CartData rows are keyed by an autoincrement id, and goodsid is declared unique, so the
        // table can hold at most one row per goods id.
        Entity cart = schema.addEntity("CartData");

        cart.implementsSerializable();
        // 自增id
        cart.addIdProperty().autoincrement().primaryKey().unique();
        // 商家id
        cart.addIntProperty("salerid");
        // 商品ID
        cart.addIntProperty("goodsid").unique();
        // 购买数量
        cart.addIntProperty("localbuycount");
        // 商品库存
        cart.addIntProperty("inventory");
    }
}
