/**
 * Static store of shared game data, used through the class rather than instances. It holds UI and
 * message strings, name lists for skills, enemies, stats, medicines, heal items and attack items
 * (the attack list ends with an empty string), and the limits maxItems 10 and maxParty 8.
 * tileLayouts holds four grids, each 8 rows of 10 ints, mixing -1 entries with non-negative
 * values. The static initializer sets every string, array and limit except hpLabel and mpLabel,
 * which are set where they are declared. cornerSprite, tileSprite and edgeSprite are declared but
 * not assigned here, and FrameDrawer reads them.
 */
public class GameData {
    public static String[] healItemNames;
    public static String escapeFailedMsg;
    public static String expGainedMsg;
    public static String itemObtainedMsg;
    public static String unknownItemMsg;
    public static String hpLabel = "\u751f\u547d:";
    public static String levelUpMsg;
    public static String levelLabel;
    public static String mpLabel = "\u9b54\u6cd5:";
    public static String yesText, restartPrompt;
    public static String learnText, medicineNames[], attackItemNames[];
    public static String enemyNames[], statNames[], skillNames[];
    public static String battleFailedMsg, noText;
    public static int tileLayouts[][][], maxItems, maxParty;
    public static SpriteImage cornerSprite, tileSprite, edgeSprite;
    static {
        levelLabel = "\u7b49\u7ea7:";
        levelUpMsg = "\u5347\u7ea7";
        itemObtainedMsg = "\u83b7\u5f97\u7269\u54c1";
        expGainedMsg = "\u83b7\u5f97\u7ecf\u9a8c\u503c";
        unknownItemMsg = "\u83b7\u5f97\u672a\u77e5\u540d\u7269\u54c1";
        escapeFailedMsg = "\u9003\u8dd1\u5931\u8d25";
        battleFailedMsg = "\u6218\u6597\u5931\u8d25";
        restartPrompt = "\u662f\u5426\u91cd\u65b0\u5f00\u59cb";

        yesText = "\u662f";
        noText = "\u5426";
        learnText = "\u5b66\u4f1a";
        skillNames = new String[] {"\u534a\u6708\u5200", "\u706b\u7130\u5200",
                "\u7384\u51b0\u5203", "\u7834\u51b0\u672f", "\u5730\u72f1\u706b", "\u66b4\u70c8\u706b\u7130"};
        enemyNames = new String[] {"\u5929\u8d50", "\u4e09\u5934\u86c7",
                                  "\u5229\u722a\u9b54", "\u5f13\u7bad\u624b", "\u6c99\u9c7c",
                                  "\u6eda\u5200\u624b", "\u58eb\u5175", "\u8001\u4eba"};
        statNames = new String[] {"\u91d1\u94b1", "\u7b49\u7ea7", "\u751f\u547d\u529b",
                                 "\u6700\u5927\u751f\u547d\u529b", "\u9b54\u6cd5\u529b\u91cf",
                                 "\u6700\u5927\u9b54\u6cd5\u529b", "\u653b\u51fb\u529b", "\u9632\u5fa1\u529b",
                                 "\u7ecf\u9a8c\u503c", "\u4e0b\u6b21\u5347\u7ea7\u7684\u7ecf\u9a8c\u4ef7\u503c",
                                 "\u7ecf\u9a8c\u503c\u52a0\u6743"};
        medicineNames = new String[] {"\u91d1\u75ae\u836f", "\u836f\u9152", "\u7075\u829d",
                                     "\u5927\u8865\u4e38", "\u5343\u5e74\u4eba\u53c2",};
        attackItemNames = new String[] {"\u4f24\u5bb3\u654c\u5355\u4eba\u751f\u547d30",
                                       "\u4f24\u5bb3\u654c\u5355\u4eba\u751f\u547d40",
                                       "\u4f24\u5bb3\u654c\u5355\u4eba\u751f\u547d50",
                                       "\u4f24\u5bb3\u654c\u5168\u4f53\u751f\u547d100",
                                       "\u4f24\u5bb3\u654c\u5355\u4eba\u751f\u547d80",
                                       "\u4f24\u5bb3\u654c\u5168\u4f53\u751f\u547d150", ""};
        healItemNames = new String[] {"\u6062\u590dHP20", "\u6062\u590dHP50",
                "\u6062\u590dMP50", "\u6062\u590dHP\u3001MP 100",
                "\u8865\u6ee1HP\u3001MP"};
        maxItems = 10;
        maxParty = 8;
        tileLayouts = new int[][][] {
                {{3, 3, 8, 8, 8, 8, 8, 8, 8, 8},
                {-1, -1, 3, 3, 3, 8, 8, 8, 8, 8},
                {-1, -1, -1, -1, -1, 3, 3, 3, 8, 8},
                {-1, -1, -1, -1, -1, -1, -1, -1, 3, 3},
                {6, 2, -1, -1, -1, -1, -1, -1, -1, -1},
                {8, 9, 6, 2, -1, -1, -1, -1, -1, -1},
                {8, 8, 8, 9, 6, 2, -1, -1, -1, -1},
                {8, 8, 8, 8, 8, 9, 2, 2, -1, -1}},

                {{3, 3, 17, 2, 15, 14, 1, 1, 1, 1},
                {-1, -1, 18, 3, 3, 17, 2, 15, 14, 1},
                {-1, -1, -1, -1, -1, 18, 3, 3, 17, 2},
                {-1, -1, -1, -1, -1, -1, -1, -1, 18, 3},
                {9, 20, -1, -1, -1, -1, -1, -1, -1, -1},
                {1, 13, 9, 20, -1, -1, -1, -1, -1, -1},
                {1, 1, 1, 13, 9, 20, -1, -1, -1, -1},
                {1, 1, 1, 1, 1, 13, 9, 20, -1, -1}},

                {{15, 16, 17, 18, 19, 8, 11, 11, 23, 23},
                {-1, -1, 20, 21, 22, 17, 18, 19, 8, 11},
                {-1, -1, -1, -1, -1, 20, 21, 22, 13, 14},
                {-1, -1, -1, -1, -1, -1, -1, -1, 15, 16},
                {13, 14, -1, -1, -1, -1, -1, -1, -1, -1},
                {15, 16, 13, 14, -1, -1, -1, -1, -1, -1},
                {12, 7, 15, 16, 13, 14, -1, -1, -1, -1},
                {23, 23, 12, 7, 15, 16, 13, 14, -1, -1}},

                {{22, 23, 24, 25, 26, 3, 3, 3, 10, 10},
                {11, 11, 27, 28, 29, 24, 25, 26, 3, 3},
                {11, 11, 11, 11, 11, 27, 28, 29, 20, 21},
                {11, 11, 11, 11, 11, 11, 11, 11, 22, 23},
                {20, 21, 11, 11, 11, 11, 11, 11, 11, 11},
                {22, 23, 20, 21, 11, 11, 11, 11, 11, 11},
                {2, 2, 22, 23, 20, 21, 11, 11, 11, 11},
                {10, 10, 2, 2, 22, 23, 20, 21, 11, 11}}
        };
    }
}
