/*
 * Defines the integer codes the app uses to name listing boards, job content kinds and the
 * sub-categories under each board, as constants only, with no methods. The constants fall into
 * groups: content-type codes, board numbers, then one block of sub-category codes per board, such
 * as pets, cars, housing, second-hand goods and tickets. Values repeat freely across groups: 1 is
 * the pets board, the company type, the dog pet sub-category and the second-hand car sub-category.
 * So a code only has meaning together with the group it was taken from. Within a group the numbers
 * are sparse and unordered; second-hand, for instance, jumps from 5 to 8, then to 16 before 12.
 */
package com.oblalor.android.data;

/**
 * Any class that implements this interface can use the constants unqualified, and since they are
 * compile-time int constants, each use site gets the value inlined. Two housing names,
 * SUB_HOUSE_FACTORY and SUB_HOUSE_CHANGFANG, share the value 11. A switch over housing codes can
 * therefore hold only one of them as a case label, and a stored 11 cannot tell which name was
 * meant. SUB_TONGCHENG_JINENG, at 102, is the only code above 26.
 */
public interface ICategory {
	// 类型分类
	/** 兼职 */
	public static final int CATEGORY_GETJOBS_PARTTIME = 8;
	/** 全职 */
	public static final int CATEGORY_GETJOBS_FULLTIME = 11;
	
	/** 招求信息 */
	public static final int CATEGORY_GETJOBS_CONTENT = 0;
	
	/** 企业 */
	public static final int CATEGORY_GETJOBS_COMPANY = 1;
	
	/** 社区交友--单身情感信息 */
	public static final int AGENT_TYPE_CONTENT_CONTENT = 3;
	
	/** 其他分类--联系人信息 */
	public static final int FINDJOB_TYPE_CONTENT_CONTENT = 2;
	
	// 版块号
	/** 宠物 */
	public static final int CATEGORY_PETS = 1;
	/** 二手 */
	public static final int CATEGORY_SECONDHAND = 14;
	/** 验车行*/
	public static final int CATEGORY_CARS = 6;
	/** 地产 */
	public static final int CATEGORY_HOUSE = 7;
	/** 招聘(兼职) */
	public static final int CATEGROY_PARTTIME_ZHAOPIN = 3;
	/** 招聘(全职) */
	public static final int CATEGROY_FULLTIME_ZHAOPIN = 2;
	/** 本地商务 */
	public static final int CATEGROY_BENDI_SHANGWU = 4;
	/** 本地生活 */
	public static final int CATEGROY_BENDI_LIFE = 5;
	/** 票务 */
	public static final int CATEGORY_TICKETS = 10;
	/** 教育培训*/
	public static final int CATEGROY_EDU = 9;
	/** 社区交友*/
	public static final int CATEGROY_SOCIAL = 12;
	
	// 宠物的大分类
	/** 狗狗 */
	public static final int SUB_PETS_DOG = 1;
	/** 猫猫*/
	public static final int SUB_PETS_CAT = 2;
	/** 鱼鱼*/
	public static final int SUB_PETS_FISH = 3;
	/** 鸟鸟*/
	public static final int SUB_PETS_BIRD = 4;
	/** 小宠物*/
	public static final int SUB_PETS_SMALL = 5;
	/** 免费送*/
	public static final int SUB_PETS_FREEGIFT = 6;
	/** 宠物用品*/
	public static final int SUB_PETS_GOODS = 7;
	/** 宠物服务 */
	public static final int SUB_PETS_SERVICE = 8;
	
	// 验车行分类
	/** 二手车*/
	public static final int SUB_CARS_SECONDHAND = 1;
	/** 新车*/
	public static final int SUB_CARS_NEWBUY = 2;
	/** 拼车*/
	public static final int SUB_CARS_PINGCHE = 9;
	/** 车配件*/
	public static final int SUB_CARS_COMPONENTS = 4;
	/** 自行车*/
	public static final int SUB_CARS_BIKE = 10;
	/** 摩托车*/
	public static final int SUB_CARS_MOTO = 11;
	/** 电动车*/
	public static final int SUB_CARS_EBIKE = 12;
	
	// 地产分类
	/** 整租 */
	public static final int SUB_HOUSE_ZHENGZU = 1;
	/** 求租房 */
	public static final int SUB_HOUSE_QIUZUFANG = 2;
	/** 合租 */
	public static final int SUB_HOUSE_HEZU = 3;
	/** 二手房买卖*/
	public static final int SUB_HOUSE_SECONDHANDBUY = 4;
	/** 二手房出租*/
	public static final int SUB_HOUSE_SECONDHAND = 5;
	/** 商铺出租*/
	public static final int SUB_HOUSE_SHANGPURENT = 6;
	/** 商铺买卖*/
	public static final int SUB_HOUSE_SHANGPUBUY = 7;
	/** 写字楼整租 */
	public static final int SUB_HOUSE_XIEZILOURENT = 8;
	/** 写字楼出售*/
	public static final int SUB_HOUSE_XIEZILOUBUY = 9;
	/** 日租短租 */
	public static final int SUB_HOUSE_RIZUDUANZU = 10;
	/** 厂房*/
	public static final int SUB_HOUSE_FACTORY = 11;
	/** 厂房*/
	public static final int SUB_HOUSE_CHANGFANG = 11;
	
	// getjob分类
	/** 求职内容 */
	public static final int SUB_GETJOBS = 0;
	/** 全职求职内容*/
	public static final int SUB_GETFULLJOBS = 1;
	// 二手
	/** 二手 */
	public static final int SUB_SECONDHAND = 0;
	/** 台式电脑网络 */
	public static final int SUB_SECONDHAND_TAISHIDIANNAOWANGLUO = 1;
	/** 家庭电器 */
	public static final int SUB_SECONDHAND_JIAYONGDIANQI = 2;
	/** 数码 */
	public static final int SUB_SECONDHAND_DIANZISHUMA = 3;
	/** 手机通信 */
	public static final int SUB_SECONDHAND_SHOUJITONGXUN = 4;
	/** 家居日用 */
	public static final int SUB_SECONDHAND_JIAJURIYONG = 5;
	/** 办公耗材 */
	public static final int SUB_SECONDHAND_SHANGYONGBANGONG = 8;
	/** 服饰箱包化妆品及饰品 */
	public static final int SUB_SECONDHAND_FUSHIXIANGBAOHUAZHUANGPING = 9;
	/** 二手笔记本 */
	public static final int SUB_SECONDHAND_ERSHOUBIJIBEN = 16;
	/** 图书音像运动 */
	public static final int SUB_SECONDHAND_TUSHUYINYUEYUNDONG = 12;
	/** 母婴儿童用品 */
	public static final int SUB_SECONDHAND_MUYINGERTONGYONGPING = 13;
	/** 其他 */
	public static final int SUB_SECONDHAND_OTHERS = 21;
	/** 免费赠送*/
	public static final int SUB_SECONDHAND_FREEGIFT = 26;
	/** 闲置物品说明 */
	public static final int SUB_SECONDHAND_XIANZHIWUPING = 24;
	/** 易货交易*/
	public static final int SUB_SECONDHAND_EXCHANGE = 22;
	
	// 票据分类
	/** 电影票 */
	public static final int SUB_TICKETS_CARD = 7;
	/** 演唱会门票 */
	public static final int SUB_TICKETS_DOOR = 9;
	/** 游戏商品买卖 */
	public static final int SUB_TICKETS_GOODSBUY = 8;
	/** 火车票 */
	public static final int SUB_TICKETS_TRAIN = 18;
	/** 其他 */
	public static final int SUB_TICKETS_OTHERS = 10;
	
	/** 团购 */
	public static final int SUB_TONGCHENG_TUANGOU = 6;
	/** 招聘会*/
	public static final int SUB_TONGCHENG_ZHAOPINHUI = 5;
	/** 技能培训*/
	public static final int SUB_TONGCHENG_JINENG = 102;
}
