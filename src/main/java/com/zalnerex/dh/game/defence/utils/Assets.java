/*
 * Registers the images, fonts, skin, music and sound files the game uses with one shared libGDX
 * AssetManager, and exposes the results through static fields. loadAssets first installs FreeType
 * loaders so that BitmapFont keys ending in .ttf are rendered from TrueType files. It then queues
 * fonts, atlases, textures and audio, most of which only load later, when the caller drives
 * manager.update() or manager.finishLoading(). defaultFont and skin1 are built immediately instead
 * of through the queue. Other code fetches queued assets with manager.get using the same path
 * strings and classes given here, and loadTexture is a separate path for unmanaged one-off
 * textures.
 */
package com.zalnerex.dh.game.defence.utils;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.assets.loaders.BitmapFontLoader;
import com.badlogic.gdx.assets.loaders.resolvers.InternalFileHandleResolver;
import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.freetype.FreeTypeFontGenerator;
import com.badlogic.gdx.graphics.g2d.freetype.FreeTypeFontGeneratorLoader;
import com.badlogic.gdx.graphics.g2d.freetype.FreetypeFontLoader;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;

/**
 * Holds only static state, so the single manager and the font and skin built by loadAssets are
 * shared by all code that touches this class; nothing here is per-instance.
 */
public class Assets {
    //화면 사이즈
    public static int WIDTH = 1280;
    public static int HEIGHT = 720;


    /**
     * Created when the class is first used. Its default constructor resolves paths as internal
     * files, so every queued path below is relative to the internal assets folder. A queued asset
     * is only usable after update() returns true or finishLoading() returns; calling manager.get
     * earlier throws because the asset is not loaded yet.
     */
    public static AssetManager manager = new AssetManager();

    /**
     * Built with new BitmapFont in loadAssets rather than through manager, so it is ready as soon
     * as loadAssets returns and manager.get cannot return it. It stays null until loadAssets has
     * run.
     */
    public static BitmapFont defaultFont;


    /**
     * Read directly as a file by skin1.load near the end of loadAssets, not queued in manager.
     */
    public static String skin_default = "skins/default/skin/uiskin.json";
    /**
     * Not queued anywhere in loadAssets, so code that wants this image from manager has to queue
     * it first or load it some other way.
     */
    public static String castle = "image/bg/castle.png";

    /**
     * Keys ending in .ttf are not file paths. The loader installed in loadAssets routes them to
     * FreetypeFontLoader, which reads the real file from the parameter's fontFileName. For
     * example, font_01 is "font01.ttf" but is rendered from font/ArchivoBlack-Regular.ttf at size
     * 24. A key only has to be unique and match what manager.get is later called with.
     */
    public static String font_Number = "damageNumber.ttf";
    public static String font_01 = "font01.ttf";
    public static String font_02 = "font02.ttf";
    public static String font_03 = "font03.ttf";
    public static String font_04 = "font04.ttf";

    public static String font_world = "world.ttf";
    /**
     * These three end in .fnt, so they fall outside the .ttf loader and go to the manager's
     * default BitmapFontLoader, which reads prebuilt bitmap font files at exactly these paths.
     */
    public static String font_05 = "font/kor18.fnt";
    public static String font_06 = "font/kor22.fnt";
    public static String font_10 = "font/kor16.fnt";
    public static String font_08 = "font08.ttf";

    /**
     * Queued as plain Textures near the end of loadAssets, with these fields as keys, so callers
     * fetching through the same fields always hit the queued entry.
     */
    public static String progressbar = "image/gui/progressbar.png";
    public static String progressbar1 = "image/gui/progress-bar1.png";
    public static String progressbar2 = "image/gui/progress-bar2.png";

    /**
     * Queued as a Texture through this field, so manager.get must be called with this same string
     * and Texture.class.
     */
    public static String test1Img = "image/bom.png";

    /**
     * Stays null until loadAssets runs. It is built synchronously there and is not tracked by
     * manager.
     */
    public static Skin skin1;


    /**
     * Must run after the libGDX application has started, because it reads internal files and
     * builds a font, an atlas and a skin on the spot, which need the file system and a graphics
     * context. It returns before most assets are loaded, so the caller still has to pump manager
     * until loading finishes. A missing file read directly here throws at once. A missing queued
     * file only surfaces when manager reaches it during update or finishLoading.
     */
    public static void loadAssets() {

        // Queued before the FreeType loaders are installed. That order is harmless because atlases
        // do not use them. The atlas loader also queues the atlas's page images as dependent
        // Textures, so those load with it.
        manager.load("image/hero/darkMage/walk.atlas", TextureAtlas.class);

        // Makes the FreeType loaders look files up as internal files, the same way the manager
        // resolves every other path here.
        InternalFileHandleResolver resolver = new InternalFileHandleResolver();
        // FreetypeFontLoader declares a FreeTypeFontGenerator for its font file as a dependency.
        // This loader must be registered before any .ttf font is processed, or the manager has no
        // loader for that dependency type.
        manager.setLoader(FreeTypeFontGenerator.class, new FreeTypeFontGeneratorLoader(resolver));
        // Registering with the .ttf suffix keeps .fnt keys on the default BitmapFontLoader,
        // because the manager picks the loader whose suffix matches the end of the key.
        // "font01.ttf" goes to FreeType; "font/kor18.fnt" does not.
        manager.setLoader(BitmapFont.class, ".ttf", new FreetypeFontLoader(resolver));
        // Loaded at once, outside manager, because skin1 below needs a font object before the skin
        // JSON is parsed. manager.dispose() does not free it.
        defaultFont = new BitmapFont(Gdx.files.internal("font/kor20.fnt"));


        // For a .fnt font the parameter controls how its glyph page textures are filtered. Linear
        // magnification blends neighbouring texels when glyphs are drawn larger than their native
        // pixel size, instead of showing hard pixel edges.
        BitmapFontLoader.BitmapFontParameter bft1 = new BitmapFontLoader.BitmapFontParameter();
        bft1.magFilter = Texture.TextureFilter.Linear;
        bft1.magFilter = Texture.TextureFilter.Linear;
        manager.load(font_10, BitmapFont.class, bft1);

        // Each .fnt font gets its own parameter object, and the loader reads it when it actually
        // processes that font.
        BitmapFontLoader.BitmapFontParameter bft2 = new BitmapFontLoader.BitmapFontParameter();
        bft2.magFilter = Texture.TextureFilter.Linear;
        bft2.magFilter = Texture.TextureFilter.Linear;
        manager.load(font_05, BitmapFont.class, bft2);

        BitmapFontLoader.BitmapFontParameter bft3 = new BitmapFontLoader.BitmapFontParameter();
        bft3.magFilter = Texture.TextureFilter.Linear;
        bft3.magFilter = Texture.TextureFilter.Linear;
        manager.load(font_06, BitmapFont.class, bft3);


        // The character list is read synchronously here, not when the font loads. The FreeType
        // generator only creates glyphs for the characters in this list, so text containing a
        // character missing from the file has no glyph of its own in this font.
        FileHandle handle = Gdx.files.internal("font/world.txt");
        // Every .ttf key needs a parameter like this one. FreetypeFontLoader takes the file to
        // render from fontFileName and the size, colour and glyph set from fontParameters, and it
        // refuses a load queued without a parameter.
        FreetypeFontLoader.FreeTypeFontLoaderParameter world = new FreetypeFontLoader.FreeTypeFontLoaderParameter();
        world.fontFileName = "font/NotoSans-Medium.ttf";
        world.fontParameters.size = 18;
        world.fontParameters.color = Color.WHITE;
        world.fontParameters.genMipMaps = false;
        // Decoded as UTF-16, so the file has to be stored in that encoding; otherwise the list
        // holds the wrong characters and the wrong glyphs are generated.
        world.fontParameters.characters = handle.readString("UTF-16");
        manager.load(font_world, BitmapFont.class, world);


        FreetypeFontLoader.FreeTypeFontLoaderParameter aachne = new FreetypeFontLoader.FreeTypeFontLoaderParameter();
        aachne.fontFileName = "font/Aachen_Bold.ttf";
        // Size is in pixels, so this 40-pixel font produces much larger glyph textures than the 15
        // to 24 pixel fonts that follow.
        aachne.fontParameters.size = 40;
        aachne.fontParameters.color = Color.WHITE;
        aachne.fontParameters.borderColor = Color.BLACK;
        aachne.fontParameters.genMipMaps = false;
        manager.load(font_04, BitmapFont.class, aachne);

        FreetypeFontLoader.FreeTypeFontLoaderParameter number = new FreetypeFontLoader.FreeTypeFontLoaderParameter();
        // This file also backs the three fonts below, each with a different size, border and key.
        // Each key becomes its own BitmapFont, while the generator for the shared file is a
        // dependency the manager loads once and reference-counts.
        number.fontFileName = "font/ArchivoBlack-Regular.ttf";
        number.fontParameters.size = 23;
        number.fontParameters.color = Color.WHITE;
        number.fontParameters.borderColor = Color.BLACK;
        number.fontParameters.borderWidth = 0.65F;
        manager.load(font_Number, BitmapFont.class, number);

        //lobby GUI Font
        FreetypeFontLoader.FreeTypeFontLoaderParameter f1 = new FreetypeFontLoader.FreeTypeFontLoaderParameter();
        f1.fontFileName = "font/ArchivoBlack-Regular.ttf";
        f1.fontParameters.size = 24;
        f1.fontParameters.color = Color.WHITE;
        f1.fontParameters.borderColor = Color.BLACK;
        // Border widths track size differently: 0.65 at 23 px is about 0.028 per pixel, 0.55 at 24
        // px about 0.023, and 0.32 at 18 px about 0.018, so the number font has the heaviest
        // outline relative to its glyphs.
        f1.fontParameters.borderWidth = 0.55F;
        manager.load(font_01, BitmapFont.class, f1);

        FreetypeFontLoader.FreeTypeFontLoaderParameter f2 = new FreetypeFontLoader.FreeTypeFontLoaderParameter();
        f2.fontFileName = "font/ArchivoBlack-Regular.ttf";
        f2.fontParameters.size = 18;
        f2.fontParameters.color = Color.WHITE;
        f2.fontParameters.borderColor = Color.BLACK;
        f2.fontParameters.borderWidth = 0.32F;
        f2.fontParameters.genMipMaps = false;
        manager.load(font_02, BitmapFont.class, f2);

        //gold Font
        FreetypeFontLoader.FreeTypeFontLoaderParameter f3 = new FreetypeFontLoader.FreeTypeFontLoaderParameter();
        // No border width is set, so it keeps the default of zero and this 15-pixel font is drawn
        // without an outline.
        f3.fontFileName = "font/ArchivoBlack-Regular.ttf";
        f3.fontParameters.size = 15;
        f3.fontParameters.color = Color.WHITE;
        f3.fontParameters.genMipMaps = false;
        manager.load(font_08, BitmapFont.class, f3);








        // Queued through the field so the key matches what callers pass to manager.get.
        manager.load(test1Img, Texture.class);


        //배경
        manager.load("image/bg/bg.atlas",TextureAtlas.class);
        //무기,방어구
        manager.load("image/weapon/weapon.atlas", TextureAtlas.class);
        //아이템
        manager.load("image/item/item.atlas", TextureAtlas.class);

        // 철광석 고블린
        manager.load("image/treasure/treasure.atlas", TextureAtlas.class);









        // 타워

        // 활
        manager.load("image/tower/bow/bow.atlas", TextureAtlas.class);
        manager.load("image/effect/tower/bowSkill.atlas",TextureAtlas.class);
        // Atlases and single PNG files are queued with different classes. manager.get must use the
        // same class, so this PNG is fetched as a Texture while the atlases beside it are fetched
        // as TextureAtlas.
        manager.load("image/effect/airshipSkill.png", Texture.class);




        // 캐논타워
        manager.load("image/tower/cannon/cannonTower.atlas",TextureAtlas.class);
        manager.load("image/effect/tower/cannonSkill.atlas",TextureAtlas.class); //Bomb

        // 매직타워
        manager.load("image/tower/magic1/magic1Tower.png",Texture.class);
        manager.load("image/effect/tower/magic1Skill.atlas",TextureAtlas.class);

        //매직타워 > 매직서클
        manager.load("image/tower/magic2/magic2Tower.atlas",TextureAtlas.class);
        manager.load("image/effect/tower/magic2Skill.atlas",TextureAtlas.class);

        //벌리스타
        manager.load("image/tower/ballista/ballistaTower.atlas", TextureAtlas.class);

        //박격포
        manager.load("image/tower/mortar/mortarTower.atlas", TextureAtlas.class);
        manager.load("image/effect/ground_explosion.atlas", TextureAtlas.class);

        // 라바타워
        manager.load("image/tower/magma/magmaTower.atlas",TextureAtlas.class);
        manager.load("image/effect/tower/magmaSkill.atlas",TextureAtlas.class);
        // 라바타워파괴
        manager.load("image/effect/tower/magmaSkill1.atlas",TextureAtlas.class);


        // 테슬라
        manager.load("image/tower/tesla1/tesla1Tower.atlas",TextureAtlas.class);
        manager.load("image/tower/tesla2/tesla2Tower.atlas",TextureAtlas.class);
        manager.load("image/effect/tower/tesla2Skill.atlas",TextureAtlas.class);
        manager.load("image/tower/tesla0/tesla0Tower.atlas",TextureAtlas.class);
        manager.load("image/tower/tesla3/tesla3Tower.atlas",TextureAtlas.class);
        // These two tesla3 images are plain Textures while the rest of the tesla set are atlases;
        // a lookup with the wrong class fails.
        manager.load("image/effect/tower/tesla3Skill.png",Texture.class);
        manager.load("image/effect/tower/tesla3Skill2.png",Texture.class);


        // 펫

        //화염점퍼
        manager.load("image/pet/pet1/flying_monster_2_red_flying_snapping.png",Texture.class);
        // This pet's frames come as whole PNG Textures with no region data, so any frame slicing
        // has to happen in the code that fetches them.
        manager.load("image/pet/pet1/flying_monster_2_red_flying.png",Texture.class);
        manager.load("image/effect/pet/fireBallSkill.atlas",TextureAtlas.class);


        //꿀벌 펫
        manager.load("image/pet/pet2/idle.atlas", TextureAtlas.class);
        // This pet and the two below follow the same idle, walk and attack pattern, each file a
        // separate TextureAtlas keyed by its full path.
        manager.load("image/pet/pet2/walk.atlas", TextureAtlas.class);
        manager.load("image/pet/pet2/attack.atlas", TextureAtlas.class);
        manager.load("image/effect/pet/fetterSkill.png",Texture.class);


        // 재규어 펫
        manager.load("image/pet/pet3/idle.atlas", TextureAtlas.class);
        manager.load("image/pet/pet3/walk.atlas", TextureAtlas.class);
        manager.load("image/pet/pet3/attack2.atlas", TextureAtlas.class);
        manager.load("image/effect/pet/lightningSkill.atlas", TextureAtlas.class);
        manager.load("image/effect/pet/lightningSkillExp.atlas", TextureAtlas.class);


        // 오거 펫
        manager.load("image/pet/pet4/idle.atlas", TextureAtlas.class);
        manager.load("image/pet/pet4/walk.atlas", TextureAtlas.class);
        manager.load("image/pet/pet4/attack.atlas", TextureAtlas.class);
        manager.load("image/effect/pet/pet4Skill.atlas", TextureAtlas.class);



        // 영웅







        //기사
        manager.load("image/hero/knight/idle.atlas", TextureAtlas.class);
        // Each hero has separate idle, walk and attack atlases. They are independent assets, each
        // fetched by its own path with TextureAtlas.class.
        manager.load("image/hero/knight/walk.atlas", TextureAtlas.class);
        manager.load("image/hero/knight/attack.atlas", TextureAtlas.class);
        manager.load("image/effect/light_effect.atlas", TextureAtlas.class); // 기사방패
        manager.load("image/effect/mine_pack.atlas",TextureAtlas.class); //점멸아이템


        //궁수
        manager.load("image/hero/archer/idle.atlas", TextureAtlas.class);
        manager.load("image/hero/archer/walk.atlas", TextureAtlas.class);
        manager.load("image/hero/archer/attack.atlas", TextureAtlas.class);
        manager.load("image/effect/archerSkill1.atlas", TextureAtlas.class); // S스킬


        // Stored under the archer folder but queued like any other atlas; the folder only changes
        // the lookup key.
        manager.load("image/hero/archer/eagle/fly.atlas",TextureAtlas.class);
        manager.load("image/hero/archer/eagle/dash.atlas",TextureAtlas.class);


        //법사
        manager.load("image/hero/wizard/idle.atlas", TextureAtlas.class);
        manager.load("image/hero/wizard/walk.atlas", TextureAtlas.class);
        manager.load("image/hero/wizard/attack.atlas", TextureAtlas.class);
        manager.load("image/effect/wizard_skill.atlas", TextureAtlas.class);
        manager.load("image/effect/wizard_explosion.atlas", TextureAtlas.class);
        manager.load("image/effect/ice_Bullets.atlas", TextureAtlas.class);
        manager.load("image/effect/wizardSkill1.atlas", TextureAtlas.class);



        //얼음법사
        manager.load("image/hero/iceMage/idle.atlas", TextureAtlas.class);
        manager.load("image/hero/iceMage/walk.atlas", TextureAtlas.class);
        manager.load("image/hero/iceMage/attack.atlas", TextureAtlas.class);
        manager.load("image/effect/iceMageSkill.atlas",TextureAtlas.class);// 빙법사 스킬
        // A PNG inside an otherwise atlas-based group, so it is fetched as Texture.
        manager.load("image/effect/iceMageSkill2.png",Texture.class);// 빙법사 스킬
        manager.load("image/effect/ice.atlas",TextureAtlas.class);// 얼음액션


        //검투사
        manager.load("image/hero/swordsman/idle.atlas", TextureAtlas.class);
        manager.load("image/hero/swordsman/walk.atlas", TextureAtlas.class);
        manager.load("image/hero/swordsman/attack.atlas", TextureAtlas.class);
        manager.load("image/effect/swordsmanEffect.atlas",TextureAtlas.class); //검투사 S스킬


        //화법사
        manager.load("image/hero/fireMage/idle.atlas", TextureAtlas.class);
        manager.load("image/hero/fireMage/walk.atlas", TextureAtlas.class);
        manager.load("image/hero/fireMage/attack.atlas", TextureAtlas.class);
        manager.load("image/effect/fireMageSkill.atlas",TextureAtlas.class);// 화법사 스킬


        //닌자
        manager.load("image/hero/ninja/idle.atlas", TextureAtlas.class);
        manager.load("image/hero/ninja/walk.atlas", TextureAtlas.class);
        manager.load("image/hero/ninja/attack.atlas", TextureAtlas.class);
        manager.load("image/effect/ninjaSkill1.atlas", TextureAtlas.class);
        manager.load("image/effect/poision.png", Texture.class);


        //회색기사
        manager.load("image/hero/samurai/idle.atlas", TextureAtlas.class);
        manager.load("image/hero/samurai/walk.atlas", TextureAtlas.class);
        manager.load("image/hero/samurai/attack.atlas", TextureAtlas.class);
        manager.load("image/effect/samuraiSkill.atlas", TextureAtlas.class);
        manager.load("image/effect/samuraiSkill1.atlas", TextureAtlas.class);
        manager.load("image/effect/samuraiSkill2.atlas", TextureAtlas.class);


        //버서커
        manager.load("image/hero/berserker/idle.atlas", TextureAtlas.class);
        manager.load("image/hero/berserker/walk.atlas", TextureAtlas.class);
        manager.load("image/hero/berserker/attack.atlas", TextureAtlas.class);
        manager.load("image/effect/berserkerSkill.atlas", TextureAtlas.class);


        //바이킹
        manager.load("image/hero/viking/idle.atlas", TextureAtlas.class);
        manager.load("image/hero/viking/walk.atlas", TextureAtlas.class);
        manager.load("image/hero/viking/attack.atlas", TextureAtlas.class);
        manager.load("image/effect/lazer.atlas",TextureAtlas.class);


        //죽음검사
        manager.load("image/hero/darkKnight/idle.atlas", TextureAtlas.class);
        manager.load("image/hero/darkKnight/walk.atlas", TextureAtlas.class);
        manager.load("image/hero/darkKnight/attack.atlas", TextureAtlas.class);
        manager.load("image/effect/DarkKnightSkill.atlas",TextureAtlas.class); //죽음검사 S스킬


        //풍검사
        manager.load("image/hero/windKnight/idle.atlas", TextureAtlas.class);
        manager.load("image/hero/windKnight/walk.atlas", TextureAtlas.class);
        manager.load("image/hero/windKnight/attack.atlas", TextureAtlas.class);
        manager.load("image/effect/windSkill.atlas",TextureAtlas.class); //풍검사 스킬1 토네이도

        //글래디에이터
        manager.load("image/hero/gladiator/idle.atlas", TextureAtlas.class);
        manager.load("image/hero/gladiator/walk.atlas", TextureAtlas.class);
        manager.load("image/hero/gladiator/attack.atlas", TextureAtlas.class);
        manager.load("image/effect/weapon01Effect.atlas",TextureAtlas.class); //검 이펙트



        //영웅 사전작업



        //워로드
        manager.load("image/hero/warlord/warlord.atlas", TextureAtlas.class);

        //엑스나이트
        manager.load("image/hero/axeKnight/axeKnight.atlas", TextureAtlas.class);



        //해골전사
        manager.load("image/hero/darkKnight/skeleton1/idle.atlas", TextureAtlas.class);
        // Each skeleton variant adds a die atlas beside idle, walk and attack. The three variants
        // differ only in folder, so a lookup has to name skeleton1, skeleton2 or skeleton3
        // exactly.
        manager.load("image/hero/darkKnight/skeleton1/walk.atlas", TextureAtlas.class);
        manager.load("image/hero/darkKnight/skeleton1/attack.atlas", TextureAtlas.class);
        manager.load("image/hero/darkKnight/skeleton1/die.atlas", TextureAtlas.class);
        manager.load("image/hero/darkKnight/skeleton2/idle.atlas", TextureAtlas.class);
        manager.load("image/hero/darkKnight/skeleton2/walk.atlas", TextureAtlas.class);
        manager.load("image/hero/darkKnight/skeleton2/attack.atlas", TextureAtlas.class);
        manager.load("image/hero/darkKnight/skeleton2/die.atlas", TextureAtlas.class);
        manager.load("image/hero/darkKnight/skeleton3/idle.atlas", TextureAtlas.class);
        manager.load("image/hero/darkKnight/skeleton3/walk.atlas", TextureAtlas.class);
        manager.load("image/hero/darkKnight/skeleton3/attack.atlas", TextureAtlas.class);
        manager.load("image/hero/darkKnight/skeleton3/die.atlas", TextureAtlas.class);



        //흑마법사
        manager.load("image/hero/darkMage/idle.atlas", TextureAtlas.class);
        // The darkMage walk atlas is not queued here but at the top of loadAssets. Queue position
        // only changes load order, not lookup, so it is still fetched by its path.
        manager.load("image/hero/darkMage/attack.atlas", TextureAtlas.class);
        manager.load("image/effect/darkMageSkill.atlas",TextureAtlas.class); //흑마법사 스킬1 데스볼
        manager.load("image/effect/darkMage2.atlas",TextureAtlas.class);



        //펀데사술자/프레스티디지에이터
        manager.load("image/hero/buffMage/idle.atlas",TextureAtlas.class);
        manager.load("image/hero/buffMage/walk.atlas",TextureAtlas.class);
        manager.load("image/hero/buffMage/attack.atlas",TextureAtlas.class);
        manager.load("image/effect/buffMageSkill0.atlas",TextureAtlas.class);
        manager.load("image/effect/buffMageExplosion.atlas",TextureAtlas.class);
        // The one PNG among the buffMage effects; the rest are atlases.
        manager.load("image/effect/buffMageSkill.png",Texture.class);
        manager.load("image/effect/buffMageSkill1.atlas", TextureAtlas.class);
        manager.load("image/effect/buffMageSkill2.atlas", TextureAtlas.class);


        //자마이카 해적
        manager.load("image/hero/pirate/idle.atlas",TextureAtlas.class);
        manager.load("image/hero/pirate/walk.atlas",TextureAtlas.class);
        manager.load("image/hero/pirate/attack.atlas",TextureAtlas.class);
        manager.load("image/effect/pirateSkill0.atlas",TextureAtlas.class);
        manager.load("image/effect/pirateSkill2.atlas", TextureAtlas.class);

        //사냥꾼
        manager.load("image/hero/hunter/idle.atlas",TextureAtlas.class);
        manager.load("image/hero/hunter/walk.atlas",TextureAtlas.class);
        manager.load("image/hero/hunter/attack.atlas",TextureAtlas.class);
        manager.load("image/effect/hunterSkill1.atlas",TextureAtlas.class);
        manager.load("image/effect/hunterSkill.atlas",TextureAtlas.class);
        manager.load("image/effect/hunterSkillSub.atlas",TextureAtlas.class);

        // 마법사
        manager.load("image/effect/magic/magic01Skill.atlas", TextureAtlas.class);
        // 드워프 광부
        manager.load("image/hero/dwarf/Dwarf_Idle_Pickaxe_Spritesheet.png", Texture.class);
        // Like the pet PNGs above, these spritesheets arrive as whole Textures without region
        // data, so frame slicing happens wherever they are fetched.
        manager.load("image/hero/dwarf/Dwarf_Mining_Light_Spritesheet.png", Texture.class);
        manager.load("image/hero/dwarf/Dwarf_Walk_Pickaxe_Spritesheet.png", Texture.class);
        manager.load("image/hero/dwarf/Dwarf_Idle_Spritesheet.png", Texture.class);
        manager.load("image/hero/dwarf/Dwarf_Walk_Spritesheet.png", Texture.class);









        // 몬스터
        // 고블린
        manager.load("image/monster/monster.atlas",TextureAtlas.class);

        // 신상 몬스터

        // 벌리스타몬스터
        manager.load("image/monster/ballista.atlas", TextureAtlas.class);

        manager.load("image/monster/trebuchet.atlas", TextureAtlas.class); //투석기몬스터

        manager.load("image/monster/batteringRam.atlas", TextureAtlas.class); //공성추몬스터

        //상점 무한치료효과
        manager.load("image/effect/infinite_skill_explosion.atlas", TextureAtlas.class);
        manager.load("image/effect/infinite_skill.atlas", TextureAtlas.class);


        //boss goblin
        manager.load("image/monster/boss/goblin1/goblin1.atlas", TextureAtlas.class);
        // Each boss atlas sits in its own folder, and the folder and file name end in the same
        // digit. A key has to repeat the digit in both places, as in
        // image/monster/boss/goblin3/goblin3.atlas.
        manager.load("image/monster/boss/goblin2/goblin2.atlas", TextureAtlas.class);
        manager.load("image/monster/boss/goblin3/goblin3.atlas", TextureAtlas.class);
        manager.load("image/monster/boss/goblin4/goblin4.atlas", TextureAtlas.class);
        manager.load("image/monster/boss/goblin5/goblin5.atlas", TextureAtlas.class);
        manager.load("image/monster/boss/goblin6/goblin6.atlas", TextureAtlas.class);

        //boss golem
        manager.load("image/monster/boss/golem1/golem1.atlas", TextureAtlas.class);
        manager.load("image/monster/boss/golem2/golem2.atlas", TextureAtlas.class);
        manager.load("image/monster/boss/golem3/golem3.atlas", TextureAtlas.class);

        //boss elemental
        manager.load("image/monster/boss/elemental1/elemental1.atlas", TextureAtlas.class);
        manager.load("image/monster/boss/elemental2/elemental2.atlas", TextureAtlas.class);
        manager.load("image/monster/boss/elemental3/elemental3.atlas", TextureAtlas.class);

        //boss orc
        manager.load("image/monster/boss/orc1/orc1.atlas", TextureAtlas.class);
        manager.load("image/monster/boss/orc2/orc2.atlas", TextureAtlas.class);
        manager.load("image/monster/boss/orc3/orc3.atlas", TextureAtlas.class);

        //boss ice golem
        manager.load("image/monster/boss/iceGolem1/iceGolem1.atlas", TextureAtlas.class);
        manager.load("image/monster/boss/iceGolem2/iceGolem2.atlas", TextureAtlas.class);
        manager.load("image/monster/boss/iceGolem3/iceGolem3.atlas", TextureAtlas.class);

        //boss yeti
        manager.load("image/monster/boss/yeti1/yeti1.atlas", TextureAtlas.class);
        manager.load("image/monster/boss/yeti2/yeti2.atlas", TextureAtlas.class);
        manager.load("image/monster/boss/yeti3/yeti3.atlas", TextureAtlas.class);

        //boss dragon
        manager.load("image/monster/boss/dragon1/dragon1.atlas", TextureAtlas.class);
        manager.load("image/monster/boss/dragon2/dragon2.atlas", TextureAtlas.class);
        manager.load("image/monster/boss/dragon3/dragon3.atlas", TextureAtlas.class);


        //글로벌보스1
        manager.load("image/monster/boss/knightHead1/idle.atlas",TextureAtlas.class);
        // Unlike the single-atlas bosses above, each knightHead set has five separate atlases:
        // idle, walk, attack, die and summon.
        manager.load("image/monster/boss/knightHead1/walk.atlas",TextureAtlas.class);
        manager.load("image/monster/boss/knightHead1/attack.atlas",TextureAtlas.class);
        manager.load("image/monster/boss/knightHead1/die.atlas",TextureAtlas.class);
        manager.load("image/monster/boss/knightHead1/summon.atlas",TextureAtlas.class);
        //글로벌 보스2
        manager.load("image/monster/boss/knightHead2/idle.atlas",TextureAtlas.class);
        manager.load("image/monster/boss/knightHead2/walk.atlas",TextureAtlas.class);
        manager.load("image/monster/boss/knightHead2/attack.atlas",TextureAtlas.class);
        manager.load("image/monster/boss/knightHead2/die.atlas",TextureAtlas.class);
        manager.load("image/monster/boss/knightHead2/summon.atlas",TextureAtlas.class);
        //글로벌 보스3
        manager.load("image/monster/boss/knightHead3/idle.atlas",TextureAtlas.class);
        manager.load("image/monster/boss/knightHead3/walk.atlas",TextureAtlas.class);
        manager.load("image/monster/boss/knightHead3/attack.atlas",TextureAtlas.class);
        manager.load("image/monster/boss/knightHead3/die.atlas",TextureAtlas.class);
        manager.load("image/monster/boss/knightHead3/summon.atlas",TextureAtlas.class);

        //글로벌보스 스킬
        manager.load("image/effect/monster/KnightHeadSkill1.atlas",TextureAtlas.class);


        // 고블린 공격
        manager.load("image/effect/monster/goblinUp.atlas",TextureAtlas.class);
        manager.load("image/effect/monster/golemSkill.atlas",TextureAtlas.class);   //먼지
        manager.load("image/effect/monster/golemSkill_aura.atlas",TextureAtlas.class);  //오라
        // The only PNG among these golem effects, so it is looked up as Texture rather than
        // TextureAtlas.
        manager.load("image/effect/monster/golemSkill1.png",Texture.class); // 원형내리찍기

        //중간보스 스킬
        manager.load("image/effect/monster/monsterSkill01.atlas", TextureAtlas.class);
        manager.load("image/effect/monster/monsterSkill02.atlas", TextureAtlas.class);
        manager.load("image/effect/monster/monsterSkill03.atlas", TextureAtlas.class);
        manager.load("image/effect/monster/monsterSkill04.atlas", TextureAtlas.class);
        manager.load("image/effect/monster/monsterSkill06.atlas", TextureAtlas.class);
        manager.load("image/effect/monster/monsterSkill07.atlas", TextureAtlas.class);
        manager.load("image/effect/monster/monsterSkill08.atlas", TextureAtlas.class);
        // The only PNG in this group. The atlases around it and this file are each fetched with
        // their own class.
        manager.load("image/effect/monster/monsterSkillB08.png", Texture.class);

        manager.load("image/effect/monster/iceGolemSkill.atlas",TextureAtlas.class);
        manager.load("image/effect/monster/iceGolemSkill2.atlas",TextureAtlas.class);
        manager.load("image/effect/monster/elementalSkill1.atlas", TextureAtlas.class);
        manager.load("image/effect/monster/elementalSkill2.atlas", TextureAtlas.class);
        manager.load("image/effect/monster/elementalSkill3.atlas", TextureAtlas.class);
        // Queued as a Texture beside the elemental atlases, so mixing up the class in manager.get
        // fails for this path.
        manager.load("image/effect/monster/elementalSkill.png",Texture.class);

        manager.load("image/effect/monster/orcCloning.png",Texture.class);

        // Three numbered explosion atlases, each its own key. A lookup builds the full path
        // including the digit.
        manager.load("image/effect/monster/contraption2_explode1.atlas", TextureAtlas.class);
        manager.load("image/effect/monster/contraption2_explode2.atlas", TextureAtlas.class);
        manager.load("image/effect/monster/contraption2_explode3.atlas", TextureAtlas.class);





        // 이펙트





        //히트이펙트
        manager.load("image/effect/hit/hit.atlas", TextureAtlas.class);
        // The hit atlases are separate assets whose keys differ only in the suffix, so a lookup
        // must match the suffix exactly.
        manager.load("image/effect/hit/hit-m1.atlas", TextureAtlas.class);
        manager.load("image/effect/hit/hit-m2.atlas", TextureAtlas.class);
        manager.load("image/effect/hit/hit-m3.atlas", TextureAtlas.class);
        manager.load("image/effect/hit/hit-m4.atlas", TextureAtlas.class);
        manager.load("image/effect/hit/hit_poison.atlas", TextureAtlas.class);
        manager.load("image/effect/iceSkill.atlas", TextureAtlas.class);

        //불화염 이펙트
        manager.load("image/effect/other/flame.atlas", TextureAtlas.class);

        //코인 이펙트
        manager.load("image/effect/other/coin.atlas", TextureAtlas.class);

        //레벨업 이펙트
        manager.load("image/effect/other/levelUp.atlas", TextureAtlas.class);

        //회복이펙트
        manager.load("image/effect/other/heal.atlas", TextureAtlas.class);

        //무한치료 인게임 이펙트
        manager.load("image/effect/other/touchSkill.atlas", TextureAtlas.class);
        manager.load("image/effect/other/touchSkill1.atlas", TextureAtlas.class);
        manager.load("image/effect/other/touchSkill2.atlas", TextureAtlas.class);
        manager.load("image/effect/other/touchSkill3.atlas", TextureAtlas.class);

        //대장장이 버튼이펙트
        manager.load("image/effect/other/blacksmith.atlas", TextureAtlas.class);

        //합성버튼 이펙트
        manager.load("image/effect/other/synthesis.atlas", TextureAtlas.class);

        //가이드 이펙트
        manager.load("image/effect/other/guide.atlas", TextureAtlas.class);

        //손이펙트
        manager.load("image/effect/other/touch.atlas", TextureAtlas.class);

        //숨기기이펙트
        manager.load("image/effect/other/hideEffect.atlas", TextureAtlas.class);

        //아이템 합성 이펙트
        manager.load("image/effect/other/itemSynthesis.png", Texture.class);

        // other이펙트
        manager.load("image/effect/other/other.atlas", TextureAtlas.class);
        // Both other-effect atlases share this folder but are distinct assets with distinct keys.
        manager.load("image/effect/other/otherEffect.atlas", TextureAtlas.class);



        // 폭탄
        manager.load("image/effect/bomSkill.atlas",TextureAtlas.class);

        // 무기이팩트등급
        manager.load("image/effect/tower/power_effect.atlas", TextureAtlas.class);

        // 화살
        manager.load("image/effect/fly_effect.atlas",TextureAtlas.class);

        // 각성
        manager.load("image/effect/other/dragon.atlas", TextureAtlas.class);


        //오브젝트
        manager.load("image/objects/tree2.atlas",TextureAtlas.class);
        manager.load("image/objects/tree4.atlas",TextureAtlas.class);
        // These two rune images are plain Textures, unlike the tree and butterfly atlases beside
        // them.
        manager.load("image/objects/rune_arrow.png",Texture.class);
        manager.load("image/objects/rune2.png",Texture.class);
        manager.load("image/objects/butterfly.atlas", TextureAtlas.class);




        //아이콘
        manager.load("image/icon/icon.atlas", TextureAtlas.class);

        // 버튼,,등
        manager.load("image/gui/gui.atlas", TextureAtlas.class);
        // Queued through the same fields callers read, so the lookup key cannot drift from the
        // queued one.
        manager.load(progressbar,Texture.class);
        manager.load(progressbar1,Texture.class);
        manager.load(progressbar2,Texture.class);






        // Built synchronously rather than through manager. The font and atlas regions are added
        // before load so the JSON can refer to them by name while it is parsed; moving load above
        // these calls leaves those names undefined during parsing.
        skin1 = new Skin();
        // Registered under the name "default-font", which is the name the skin JSON uses to reach
        // it.
        skin1.add("default-font", defaultFont, BitmapFont.class);
        // This atlas is created directly rather than queued, so manager does not track it.
        skin1.addRegions(new TextureAtlas("skins/default/skin/uiskin.atlas"));
        skin1.load(Gdx.files.internal(skin_default));



        // 음악
        manager.load("music/main.mp3", Music.class);
        // Music is queued for streaming playback, while the Sound files below are decoded fully
        // into memory. Long tracks belong here and short effects below.
        manager.load("music/ChasingVillainsLooping.mp3", Music.class);
        manager.load("music/RPG-Battle-Climax.mp3", Music.class);
        manager.load("music/adventure.mp3",Music.class);


        // 이팩트 음

        // 클릭류
        manager.load("sound/ui_click.mp3", Sound.class);
        // Sounds are fetched by exact path with Sound.class; asking for Music.class on one of
        // these paths does not find it.
        manager.load("sound/ui_click2.mp3", Sound.class);
        manager.load("sound/click1.mp3", Sound.class);
        manager.load("sound/click2.mp3", Sound.class);
        manager.load("sound/click3.mp3", Sound.class);
        manager.load("sound/click4.mp3", Sound.class);
        manager.load("sound/snare.mp3", Sound.class);

        //알리기 효과음
        manager.load("sound/battle.mp3", Sound.class);
        manager.load("sound/orchestra.mp3", Sound.class);
        manager.load("sound/glassbell.mp3", Sound.class);

        //게임오버
        manager.load("sound/GameOverv1.mp3", Sound.class);

        //보스 알람1
        manager.load("sound/boss_alarms1.mp3", Sound.class);

        //무한치료
        manager.load("sound/touchSkill.mp3", Sound.class);

        // 코인
        manager.load("sound/coin.mp3", Sound.class);
        manager.load("sound/fail.mp3", Sound.class);

        // 아이템 착용
        manager.load("sound/item_equip.mp3",Sound.class);
        manager.load("sound/itemEffect.mp3",Sound.class);
        manager.load("sound/UI_Electric_07.mp3",Sound.class);


        // 공격 효과음

        manager.load("sound/hit37.mp3", Sound.class);
        manager.load("sound/hit14.mp3", Sound.class);

        //검소리
        manager.load("sound/clash01.mp3", Sound.class);
        manager.load("sound/clash02.mp3", Sound.class);
        manager.load("sound/monsterHit.mp3", Sound.class);


        //버프소리
        manager.load("sound/buff1.mp3", Sound.class);
        manager.load("sound/buff2.mp3", Sound.class);
        manager.load("sound/arrow.mp3", Sound.class);

        //대포발사
        manager.load("sound/launch1.mp3", Sound.class);
        // Twelve launch files are queued, numbered 1 through 12. A path outside that range, such
        // as sound/launch13.mp3, is not in manager, and manager.get throws for it.
        manager.load("sound/launch2.mp3", Sound.class);
        manager.load("sound/launch3.mp3", Sound.class);
        manager.load("sound/launch4.mp3", Sound.class);
        manager.load("sound/launch5.mp3", Sound.class);
        manager.load("sound/launch6.mp3", Sound.class);
        manager.load("sound/launch7.mp3", Sound.class);
        manager.load("sound/launch8.mp3", Sound.class);
        manager.load("sound/launch9.mp3", Sound.class);
        manager.load("sound/launch10.mp3", Sound.class);
        manager.load("sound/launch11.mp3", Sound.class);
        manager.load("sound/launch12.mp3", Sound.class);

        //얼음
        manager.load("sound/ice.mp3",Sound.class);
        manager.load("sound/iceSkill.mp3",Sound.class);
        manager.load("sound/freeze.mp3",Sound.class);

        //독수리
        manager.load("sound/eagle.mp3",Sound.class);
        manager.load("sound/blood.mp3",Sound.class);

        //비행선
        manager.load("sound/airship.mp3",Sound.class);
        manager.load("sound/magic2.mp3",Sound.class);

        //캐논
        manager.load("sound/spell.mp3",Sound.class);

        //풍기사
        manager.load("sound/windSkill.mp3",Sound.class);


        //폭발
        manager.load("sound/explosion1.mp3", Sound.class);
        // explosion1 to explosion4 are queued; the same rule as the launch sounds holds for any
        // number outside that range.
        manager.load("sound/explosion2.mp3", Sound.class);
        manager.load("sound/explosion3.mp3", Sound.class);
        manager.load("sound/explosion4.mp3", Sound.class);

        //드래곤
        manager.load("sound/dragon1.mp3", Sound.class);
        manager.load("sound/dragon2.mp3", Sound.class);
        manager.load("sound/dragon3.mp3", Sound.class);
        manager.load("sound/dragon4.mp3", Sound.class);
        manager.load("sound/dragon5.mp3", Sound.class);


        //죽는소리
        manager.load("sound/die1.mp3",Sound.class);
        // die1 to die5 are queued here, so a lookup built from a number must stay between 1 and 5.
        manager.load("sound/die2.mp3",Sound.class);
        manager.load("sound/die3.mp3",Sound.class);
        manager.load("sound/die4.mp3",Sound.class);
        manager.load("sound/die5.mp3",Sound.class);




    }

    /**
     * Gives a texture outside manager, for callers that want one immediately without queuing or
     * waiting for loading.
     */
    public static Texture loadTexture(String file) {
        // Builds a new Texture on every call, even for the same file, so two calls give two
        // separate textures. The caller owns each one and must dispose it, because manager does
        // not track it. It needs a graphics context, and a missing file throws here instead of
        // during manager loading.
        return new Texture(Gdx.files.internal(file));
    }


}
