/*
 * Gathers the game's startup asset requests in one static routine and keeps the results in shared
 * static fields. loadAssets asks the shared registry for one atlas first, then installs FreeType
 * loaders so that font requests whose key ends in .ttf are generated from TrueType files. It then
 * builds the default bitmap font directly and requests the Korean bitmap fonts, the generated
 * fonts, textures, atlases, music and sound effects. Other code reaches these assets through the
 * static assets registry by the same path strings. Several of those strings are kept as public
 * static fields, so the requesting side and the reading side share one spelling.
 */
package app.core;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.freetype.FreeTypeFontGenerator;
import com.badlogic.gdx.graphics.g2d.freetype.FreeTypeFontLoader;
import com.badlogic.gdx.graphics.g2d.freetype.FreeTypeFontGeneratorLoader;

import platform.Services;

import registry.AssetRegistry;

import loading.AssetLoadParameters.TextureLoadParameters;

import resolvers.FileResolver;

import audio.MusicAsset;
import audio.SoundAsset;

import io.FileHandle;

import graphics.Texture;

import loaders.AtlasLoader;

/**
 * All state is static, so the class acts as one global holder: no instance is ever needed, and
 * loadAssets writes straight into the shared fields below.
 */
public class AssetLoader {
    /**
     * Single registry shared by every caller through this static field. loadAssets only adds
     * requests to it, so anything that reads an entry depends on loadAssets having run first.
     * Reassigning the field would leave every earlier request on the old instance.
     */
    public static AssetRegistry assets = new AssetRegistry();
    /**
     * Stays null until loadAssets runs. It is then built from font/kor20.fnt with the BitmapFont
     * constructor rather than through assets, so the registry does not track it and it is usable
     * as soon as loadAssets returns. That constructor reads the .fnt and its page images at once,
     * so loadAssets must run where the graphics context is available.
     */
    public static BitmapFont defaultFont;

    /**
     * Reference size of 1280 by 720, a 16:9 shape, since 1280 / 80 = 16 and 720 / 80 = 9. Both
     * values are public and mutable.
     */
    public static int designWidth = 1280;
    public static int designHeight = 720;

    /** 데미지 폰트 */
    public static String damageFontPath = "damageNumber.ttf";
    /** 폰트 사이즈 24, 외곽선, 색상(하얀) */
    public static String font01Path = "font01.ttf";
    /** 폰트 사이즈 18, 외곽선, 색상(흰) */
    public static String font02Path = "font02.ttf";
    /**
     * Key for the 40-pixel Aachen Bold font built in loadAssets. Like every .ttf key here, it is
     * only a lookup name: the file that is rasterized is the fontFileName in its parameter.
     */
    public static String font04Path = "font04.ttf";

    /** 폰트 사이즈 18, 흰 */
    public static String worldFontPath = "world.ttf";
    public static String font03Path = "font03.ttf";

    /** 한글 폰트 사이즈 18 */
    public static String koreanFont18Path = "font/kor18.fnt";
    /**
     * Paths to prebuilt .fnt bitmap fonts. They do not end in .ttf, so they are not routed to the
     * FreeType loader that loadAssets installs.
     */
    public static String koreanFont22Path = "font/kor22.fnt";
    public static String koreanFont16Path = "font/kor16.fnt";

    /**
     * Key for the 15-pixel ArchivoBlack font without an outline, which loadAssets builds from
     * fontParameters33.
     */
    public static String font08Path = "font08.ttf";

    /**
     * The three progress-bar image paths are kept as fields so that code outside loadAssets can
     * fetch these textures with exactly the string used to request them.
     */
    public static String progressBarPath = "image/gui/progressbar.png";

    public static String progressBar1Path = "image/gui/progress-bar1.png";

    public static String progressBar2Path = "image/gui/progress-bar2.png";
    public static String bomImagePath = "image/bom.png";

    /**
     * Fills the shared registry and defaultFont in a fixed order: one early atlas, the FreeType
     * loader setup, the fonts, and then images grouped by towers, pets, heroes, monsters, bosses,
     * effects, objects and GUI. Music and sounds come last. It returns nothing; what it asked for
     * is reachable only through assets.
     */
    public static void loadAssets(){
        // The darkMage walk atlas is requested here, before the loader setup, while its idle and
        // attack atlases come much later in the hero section. Any edit that moves or drops the
        // darkMage entries has to cover this call too.
        assets.load("image/hero/darkMage/walk.atlas", TextureAtlas.class);

        // These two setLoader calls come before the first .ttf request. Keep new generated-font
        // requests below them, so each is made after its loader is registered. Both loaders share
        // this one resolver instance.
        FileResolver fileResolver = new FileResolver();
        // FreeTypeFontLoader gets its FreeTypeFontGenerator as a dependency asset, so a loader for
        // the generator type has to be registered as well. Without it, the generated fonts would
        // have no way to get their generator.
        assets.setLoader(FreeTypeFontGenerator.class, new FreeTypeFontGeneratorLoader(fileResolver));
        // The ".ttf" suffix limits this loader to BitmapFont requests whose path ends in .ttf; the
        // .fnt requests do not match it. FreeTypeFontLoader ignores the key's file and reads the
        // TrueType file named by fontFileName. A .ttf request without a
        // FreeTypeFontLoaderParameter, or with no fontFileName, therefore cannot be generated.
        assets.setLoader(BitmapFont.class, ".ttf", new FreeTypeFontLoader(fileResolver));

        // default font
        defaultFont = new BitmapFont(Services.files.internal("font/kor20.fnt"));

        // Each Korean .fnt font gets its own parameter object with a Linear minification filter.
        // That filter smooths the glyph texture when text is drawn smaller than its native size.
        TextureLoadParameters textureParameter = new TextureLoadParameters();
        textureParameter.minFilter = Texture.TextureFilter.Linear;
        // The 16, 18 and 22 Korean fonts are requested through their static path fields, so
        // lookups elsewhere can use the same constants. The kor20 file feeds defaultFont instead.
        assets.load(koreanFont16Path, BitmapFont.class, textureParameter);

        TextureLoadParameters koreanFont18Param = new TextureLoadParameters();
        koreanFont18Param.minFilter = Texture.TextureFilter.Linear;
        assets.load(koreanFont18Path, BitmapFont.class, koreanFont18Param);

        TextureLoadParameters koreanFont22Param = new TextureLoadParameters();
        koreanFont22Param.minFilter = Texture.TextureFilter.Linear;
        assets.load(koreanFont22Path, BitmapFont.class, koreanFont22Param);


        // Reads font/world.txt as UTF-16 and uses its text as the glyph list for the world font.
        // Only characters in that file are rasterized, and any other character has no glyph in
        // this font. The file must be stored in UTF-16, or the decoded list will not match the
        // intended characters.
        FileHandle fontFileHandle = Services.files.internal("font/world.txt");
        // Unlike the four ArchivoBlack fonts below, this parameter gets a custom character list,
        // and its face is Noto Sans Medium.
        FreeTypeFontLoader.FreeTypeFontLoaderParameter worldParameters = new FreeTypeFontLoader.FreeTypeFontLoaderParameter();
        worldParameters.fontFileName = "font/NotoSans-Medium.ttf";
        worldParameters.fontParameters.size = 18;
        worldParameters.fontParameters.color = Color.WHITE;
        worldParameters.fontParameters.x = false;
        // Specify the characters to be included in the font.
        worldParameters.fontParameters.characters = fontFileHandle.readString("UTF-16");
        // Registered under worldFontPath, whose world.ttf name only selects the FreeType loader;
        // the glyphs come from NotoSans-Medium.ttf.
        assets.load(worldFontPath, BitmapFont.class, worldParameters);

        FreeTypeFontLoader.FreeTypeFontLoaderParameter font04Parameters = new FreeTypeFontLoader.FreeTypeFontLoaderParameter();
        font04Parameters.fontFileName = "font/Aachen_Bold.ttf";
        // At 40 pixels this is the largest of the six generated fonts. The others are 23 (damage),
        // 24 (font01), 18 (font02), 18 (world) and 15 (font08).
        font04Parameters.fontParameters.size = 40;
        font04Parameters.fontParameters.color = Color.WHITE;
        // Unlike the three outlined ArchivoBlack fonts below, this one sets no borderWidth, so it
        // keeps the parameter's default width.
        font04Parameters.fontParameters.borderColor = Color.BLACK;
        font04Parameters.fontParameters.x = false;
        assets.load(font04Path, BitmapFont.class, font04Parameters);

        // The parameter variables are numbered out of step with their keys. fontParameters01
        // builds damageFontPath, fontParameters02 builds font01Path, fontParameters03 builds
        // font02Path and fontParameters33 builds font08Path. Match a change by the key passed to
        // load, not by the variable name. All four read the same ArchivoBlack-Regular.ttf.
        FreeTypeFontLoader.FreeTypeFontLoaderParameter fontParameters01 = new FreeTypeFontLoader.FreeTypeFontLoaderParameter();
        fontParameters01.fontFileName = "font/ArchivoBlack-Regular.ttf";
        fontParameters01.fontParameters.size = 23;
        fontParameters01.fontParameters.color = Color.WHITE;
        fontParameters01.fontParameters.borderColor = Color.BLACK;
        // Outline widths do not track size. The damage font at 23 gets 0.65, thicker than font01's
        // 0.55 at 24 even though it is one size smaller, while font02 at 18 uses 0.32.
        fontParameters01.fontParameters.borderWidth = 0.65f;
        assets.load(damageFontPath, BitmapFont.class, fontParameters01);

        FreeTypeFontLoader.FreeTypeFontLoaderParameter fontParameters02 = new FreeTypeFontLoader.FreeTypeFontLoaderParameter();
        fontParameters02.fontFileName = "font/ArchivoBlack-Regular.ttf";
        fontParameters02.fontParameters.size = 24;
        fontParameters02.fontParameters.color = Color.WHITE;
        fontParameters02.fontParameters.borderColor = Color.BLACK;
        fontParameters02.fontParameters.borderWidth = 0.55f;
        assets.load(font01Path, BitmapFont.class, fontParameters02);

        FreeTypeFontLoader.FreeTypeFontLoaderParameter fontParameters03 = new FreeTypeFontLoader.FreeTypeFontLoaderParameter();
        fontParameters03.fontFileName = "font/ArchivoBlack-Regular.ttf";
        fontParameters03.fontParameters.size = 18;
        fontParameters03.fontParameters.color = Color.WHITE;
        fontParameters03.fontParameters.borderColor = Color.BLACK;
        fontParameters03.fontParameters.borderWidth = 0.32f;
        fontParameters03.fontParameters.x = false;
        assets.load(font02Path, BitmapFont.class, fontParameters03);

        // Sets neither borderColor nor borderWidth, so unlike damage, font01 and font02 this
        // 15-pixel font is generated without the black outline.
        FreeTypeFontLoader.FreeTypeFontLoaderParameter fontParameters33 = new FreeTypeFontLoader.FreeTypeFontLoaderParameter();
        fontParameters33.fontFileName = "font/ArchivoBlack-Regular.ttf";
        fontParameters33.fontParameters.size = 15;
        fontParameters33.fontParameters.color = Color.WHITE;
        fontParameters33.fontParameters.x = false;
        assets.load(font08Path, BitmapFont.class, fontParameters33);

        // bomImagePath is requested as a plain Texture, so fetch it with this same constant and
        // the Texture class.
        assets.load(bomImagePath, Texture.class);

        // From here on, .atlas files are requested as TextureAtlas and single .png images as
        // Texture. Turning a loose image into a packed atlas means changing both its line here and
        // every place that fetches it with the old class.
        assets.load("image/bg/bg.atlas", TextureAtlas.class);
        assets.load("image/weapon/weapon.atlas", TextureAtlas.class);
        assets.load("image/item/item.atlas", TextureAtlas.class);
        assets.load("image/treasure/treasure.atlas", TextureAtlas.class);

        // Each tower is registered with its body art and, where it has one, its skill effect.
        // magic1's body is a single PNG Texture while the other tower bodies are atlases, and
        // tesla3's two skill images are PNG Textures.
        assets.load("image/tower/bow/bow.atlas", TextureAtlas.class);
        assets.load("image/effect/tower/bowSkill.atlas", TextureAtlas.class);

        // The airship skill image sits among the tower entries but lives directly under
        // image/effect, not under image/effect/tower.
        assets.load("image/effect/airshipSkill.png", Texture.class);

        assets.load("image/tower/cannon/cannonTower.atlas", TextureAtlas.class);
        assets.load("image/effect/tower/cannonSkill.atlas", TextureAtlas.class);

        assets.load("image/tower/magic1/magic1Tower.png", Texture.class);
        assets.load("image/effect/tower/magic1Skill.atlas", TextureAtlas.class);

        assets.load("image/tower/magic2/magic2Tower.atlas", TextureAtlas.class);
        assets.load("image/effect/tower/magic2Skill.atlas", TextureAtlas.class);

        assets.load("image/tower/ballista/ballistaTower.atlas", TextureAtlas.class);
        assets.load("image/tower/mortar/mortarTower.atlas", TextureAtlas.class);
        // ground_explosion is requested next to the ballista and mortar towers but lives under
        // image/effect rather than the tower effect folder.
        assets.load("image/effect/ground_explosion.atlas", TextureAtlas.class);

        // Magma is the only tower with two skill effect atlases, magmaSkill and magmaSkill1.
        assets.load("image/tower/magma/magmaTower.atlas", TextureAtlas.class);
        assets.load("image/effect/tower/magmaSkill.atlas", TextureAtlas.class);
        assets.load("image/effect/tower/magmaSkill1.atlas", TextureAtlas.class);

        assets.load("image/tower/tesla1/tesla1Tower.atlas", TextureAtlas.class);

        assets.load("image/tower/tesla2/tesla2Tower.atlas", TextureAtlas.class);
        assets.load("image/effect/tower/tesla2Skill.atlas", TextureAtlas.class);

        assets.load("image/tower/tesla0/tesla0Tower.atlas", TextureAtlas.class);

        assets.load("image/tower/tesla3/tesla3Tower.atlas", TextureAtlas.class);
        assets.load("image/effect/tower/tesla3Skill.png", Texture.class);
        assets.load("image/effect/tower/tesla3Skill2.png", Texture.class);

        // Pet 1 uses two standalone PNG Textures for its flying frames, plus a fireBall effect
        // atlas. Pets 2 to 4 each have idle, walk and attack atlases instead; pet3's attack file
        // is attack2.atlas.
        assets.load("image/pet/pet1/flying_monster_2_red_flying_snapping.png", Texture.class);
        assets.load("image/pet/pet1/flying_monster_2_red_flying.png", Texture.class);
        assets.load("image/effect/pet/fireBallSkill.atlas", TextureAtlas.class);

        assets.load("image/pet/pet2/idle.atlas", TextureAtlas.class);
        assets.load("image/pet/pet2/walk.atlas", TextureAtlas.class);
        assets.load("image/pet/pet2/attack.atlas", TextureAtlas.class);
        assets.load("image/effect/pet/fetterSkill.png", Texture.class);

        assets.load("image/pet/pet3/idle.atlas", TextureAtlas.class);
        assets.load("image/pet/pet3/walk.atlas", TextureAtlas.class);
        assets.load("image/pet/pet3/attack2.atlas", TextureAtlas.class);
        assets.load("image/effect/pet/lightningSkill.atlas", TextureAtlas.class);
        assets.load("image/effect/pet/lightningSkillExp.atlas", TextureAtlas.class);

        assets.load("image/pet/pet4/idle.atlas", TextureAtlas.class);
        assets.load("image/pet/pet4/walk.atlas", TextureAtlas.class);
        assets.load("image/pet/pet4/attack.atlas", TextureAtlas.class);
        assets.load("image/effect/pet/pet4Skill.atlas", TextureAtlas.class);

        // Most heroes from here on follow one layout: idle, walk and attack atlases under
        // image/hero/<name>/, followed by their skill effects under image/effect. A new hero that
        // uses this layout needs its three animation lines plus its effect lines.
        assets.load("image/hero/knight/idle.atlas", TextureAtlas.class);
        assets.load("image/hero/knight/walk.atlas", TextureAtlas.class);
        assets.load("image/hero/knight/attack.atlas", TextureAtlas.class);
        assets.load("image/effect/light_effect.atlas", TextureAtlas.class);
        assets.load("image/effect/mine_pack.atlas", TextureAtlas.class);

        assets.load("image/hero/archer/idle.atlas", TextureAtlas.class);
        assets.load("image/hero/archer/walk.atlas", TextureAtlas.class);
        assets.load("image/hero/archer/attack.atlas", TextureAtlas.class);
        assets.load("image/effect/archerSkill1.atlas", TextureAtlas.class);

        // The archer's eagle has its own fly and dash atlases in a subfolder of the archer's
        // directory, separate from the archer's three animations.
        assets.load("image/hero/archer/eagle/fly.atlas", TextureAtlas.class);
        assets.load("image/hero/archer/eagle/dash.atlas", TextureAtlas.class);

        assets.load("image/hero/wizard/idle.atlas", TextureAtlas.class);
        assets.load("image/hero/wizard/walk.atlas", TextureAtlas.class);
        assets.load("image/hero/wizard/attack.atlas", TextureAtlas.class);
        assets.load("image/effect/wizard_skill.atlas", TextureAtlas.class);
        assets.load("image/effect/wizard_explosion.atlas", TextureAtlas.class);
        assets.load("image/effect/ice_Bullets.atlas", TextureAtlas.class);

        assets.load("image/effect/wizardSkill1.atlas", TextureAtlas.class);

        // iceMage mixes types: iceMageSkill2 is a PNG Texture between two effect atlases, so its
        // lookups must ask for Texture.
        assets.load("image/hero/iceMage/idle.atlas", TextureAtlas.class);
        assets.load("image/hero/iceMage/walk.atlas", TextureAtlas.class);
        assets.load("image/hero/iceMage/attack.atlas", TextureAtlas.class);
        assets.load("image/effect/iceMageSkill.atlas", TextureAtlas.class);
        assets.load("image/effect/iceMageSkill2.png", Texture.class);
        assets.load("image/effect/ice.atlas", TextureAtlas.class);

        assets.load("image/hero/swordsman/idle.atlas", TextureAtlas.class);
        assets.load("image/hero/swordsman/walk.atlas", TextureAtlas.class);
        assets.load("image/hero/swordsman/attack.atlas", TextureAtlas.class);
        assets.load("image/effect/swordsmanEffect.atlas", TextureAtlas.class);

        assets.load("image/hero/fireMage/idle.atlas", TextureAtlas.class);
        assets.load("image/hero/fireMage/walk.atlas", TextureAtlas.class);
        assets.load("image/hero/fireMage/attack.atlas", TextureAtlas.class);
        assets.load("image/effect/fireMageSkill.atlas", TextureAtlas.class);

        assets.load("image/hero/ninja/idle.atlas", TextureAtlas.class);
        assets.load("image/hero/ninja/walk.atlas", TextureAtlas.class);
        assets.load("image/hero/ninja/attack.atlas", TextureAtlas.class);
        assets.load("image/effect/ninjaSkill1.atlas", TextureAtlas.class);
        assets.load("image/effect/poision.png", Texture.class);

        assets.load("image/hero/samurai/idle.atlas", TextureAtlas.class);
        assets.load("image/hero/samurai/walk.atlas", TextureAtlas.class);
        assets.load("image/hero/samurai/attack.atlas", TextureAtlas.class);
        assets.load("image/effect/samuraiSkill.atlas", TextureAtlas.class);
        assets.load("image/effect/samuraiSkill1.atlas", TextureAtlas.class);
        assets.load("image/effect/samuraiSkill2.atlas", TextureAtlas.class);

        assets.load("image/hero/berserker/idle.atlas", TextureAtlas.class);
        assets.load("image/hero/berserker/walk.atlas", TextureAtlas.class);
        assets.load("image/hero/berserker/attack.atlas", TextureAtlas.class);
        assets.load("image/effect/berserkerSkill.atlas", TextureAtlas.class);

        assets.load("image/hero/viking/idle.atlas", TextureAtlas.class);
        assets.load("image/hero/viking/walk.atlas", TextureAtlas.class);
        assets.load("image/hero/viking/attack.atlas", TextureAtlas.class);
        assets.load("image/effect/lazer.atlas", TextureAtlas.class);

        assets.load("image/hero/darkKnight/idle.atlas", TextureAtlas.class);
        assets.load("image/hero/darkKnight/walk.atlas", TextureAtlas.class);
        assets.load("image/hero/darkKnight/attack.atlas", TextureAtlas.class);
        // Paths must keep the files' exact capitalization, as with DarkKnightSkill here and
        // KnightHeadSkill1 further down. Asset lookups on Android and inside jar archives compare
        // names case-sensitively.
        assets.load("image/effect/DarkKnightSkill.atlas", TextureAtlas.class);

        //windKnight
        assets.load("image/hero/windKnight/idle.atlas", TextureAtlas.class);
        assets.load("image/hero/windKnight/walk.atlas", TextureAtlas.class);
        assets.load("image/hero/windKnight/attack.atlas", TextureAtlas.class);

        assets.load("image/effect/windSkill.atlas", TextureAtlas.class);

        //gladiator
        assets.load("image/hero/gladiator/idle.atlas", TextureAtlas.class);
        assets.load("image/hero/gladiator/walk.atlas", TextureAtlas.class);
        assets.load("image/hero/gladiator/attack.atlas", TextureAtlas.class);
        assets.load("image/effect/weapon01Effect.atlas", TextureAtlas.class);

        // warlord and axeKnight each use one combined atlas instead of the separate idle, walk and
        // attack atlases the other heroes have.
        assets.load("image/hero/warlord/warlord.atlas", TextureAtlas.class);
        assets.load("image/hero/axeKnight/axeKnight.atlas", TextureAtlas.class);
        // Three skeleton variants are kept under the darkKnight folder, each with idle, walk,
        // attack and die atlases, for twelve requests. None of the hero sets above has a die
        // atlas.
        assets.load("image/hero/darkKnight/skeleton1/idle.atlas", TextureAtlas.class);
        assets.load("image/hero/darkKnight/skeleton1/walk.atlas", TextureAtlas.class);
        assets.load("image/hero/darkKnight/skeleton1/attack.atlas", TextureAtlas.class);
        assets.load("image/hero/darkKnight/skeleton1/die.atlas", TextureAtlas.class);
        assets.load("image/hero/darkKnight/skeleton2/idle.atlas", TextureAtlas.class);
        assets.load("image/hero/darkKnight/skeleton2/walk.atlas", TextureAtlas.class);
        assets.load("image/hero/darkKnight/skeleton2/attack.atlas", TextureAtlas.class);
        assets.load("image/hero/darkKnight/skeleton2/die.atlas", TextureAtlas.class);
        assets.load("image/hero/darkKnight/skeleton3/idle.atlas", TextureAtlas.class);
        assets.load("image/hero/darkKnight/skeleton3/walk.atlas", TextureAtlas.class);
        assets.load("image/hero/darkKnight/skeleton3/attack.atlas", TextureAtlas.class);
        assets.load("image/hero/darkKnight/skeleton3/die.atlas", TextureAtlas.class);

        // The rest of darkMage. Its walk atlas was already requested at the start of loadAssets,
        // so it is not repeated in this group.
        assets.load("image/hero/darkMage/idle.atlas", TextureAtlas.class);
        assets.load("image/hero/darkMage/attack.atlas", TextureAtlas.class);
        assets.load("image/effect/darkMageSkill.atlas", TextureAtlas.class);

        assets.load("image/effect/darkMage2.atlas", TextureAtlas.class);

        // buffMage has the most effects of any hero: four effect atlases and one PNG Texture.
        assets.load("image/hero/buffMage/idle.atlas", TextureAtlas.class);
        assets.load("image/hero/buffMage/walk.atlas", TextureAtlas.class);
        assets.load("image/hero/buffMage/attack.atlas", TextureAtlas.class);
        assets.load("image/effect/buffMageSkill0.atlas", TextureAtlas.class);
        assets.load("image/effect/buffMageExplosion.atlas", TextureAtlas.class);
        assets.load("image/effect/buffMageSkill.png", Texture.class);
        assets.load("image/effect/buffMageSkill1.atlas", TextureAtlas.class);
        assets.load("image/effect/buffMageSkill2.atlas", TextureAtlas.class);

        assets.load("image/hero/pirate/idle.atlas", TextureAtlas.class);
        assets.load("image/hero/pirate/walk.atlas", TextureAtlas.class);
        assets.load("image/hero/pirate/attack.atlas", TextureAtlas.class);
        assets.load("image/effect/pirateSkill0.atlas", TextureAtlas.class);
        assets.load("image/effect/pirateSkill2.atlas", TextureAtlas.class);

        assets.load("image/hero/hunter/idle.atlas", TextureAtlas.class);
        assets.load("image/hero/hunter/walk.atlas", TextureAtlas.class);
        assets.load("image/hero/hunter/attack.atlas", TextureAtlas.class);
        assets.load("image/effect/hunterSkill1.atlas", TextureAtlas.class);
        assets.load("image/effect/hunterSkill.atlas", TextureAtlas.class);
        assets.load("image/effect/hunterSkillSub.atlas", TextureAtlas.class);

        assets.load("image/effect/magic/magic01Skill.atlas", TextureAtlas.class);

        // The dwarf frames come as five whole spritesheet PNGs loaded as Texture rather than as
        // atlases, so no atlas region names exist for them.
        assets.load("image/hero/dwarf/Dwarf_Idle_Pickaxe_Spritesheet.png", Texture.class);
        assets.load("image/hero/dwarf/Dwarf_Mining_Light_Spritesheet.png", Texture.class);
        assets.load("image/hero/dwarf/Dwarf_Walk_Pickaxe_Spritesheet.png", Texture.class);
        assets.load("image/hero/dwarf/Dwarf_Idle_Spritesheet.png", Texture.class);
        assets.load("image/hero/dwarf/Dwarf_Walk_Spritesheet.png", Texture.class);

        // Regular monsters share one monster.atlas, while ballista, trebuchet and batteringRam
        // each have an atlas of their own.
        assets.load("image/monster/monster.atlas", TextureAtlas.class);
        assets.load("image/monster/ballista.atlas", TextureAtlas.class);
        assets.load("image/monster/trebuchet.atlas", TextureAtlas.class);
        assets.load("image/monster/batteringRam.atlas", TextureAtlas.class);
        assets.load("image/effect/infinite_skill_explosion.atlas", TextureAtlas.class);
        assets.load("image/effect/infinite_skill.atlas", TextureAtlas.class);

        // Boss art comes in numbered tiers, with a single atlas per tier: six goblin tiers and
        // three each of golem, elemental, orc, iceGolem, yeti and dragon, for 24 atlases.
        assets.load("image/monster/boss/goblin1/goblin1.atlas", TextureAtlas.class);
        assets.load("image/monster/boss/goblin2/goblin2.atlas", TextureAtlas.class);
        assets.load("image/monster/boss/goblin3/goblin3.atlas", TextureAtlas.class);
        assets.load("image/monster/boss/goblin4/goblin4.atlas", TextureAtlas.class);
        assets.load("image/monster/boss/goblin5/goblin5.atlas", TextureAtlas.class);
        assets.load("image/monster/boss/goblin6/goblin6.atlas", TextureAtlas.class);
        assets.load("image/monster/boss/golem1/golem1.atlas", TextureAtlas.class);
        assets.load("image/monster/boss/golem2/golem2.atlas", TextureAtlas.class);
        assets.load("image/monster/boss/golem3/golem3.atlas", TextureAtlas.class);
        assets.load("image/monster/boss/elemental1/elemental1.atlas", TextureAtlas.class);
        assets.load("image/monster/boss/elemental2/elemental2.atlas", TextureAtlas.class);
        assets.load("image/monster/boss/elemental3/elemental3.atlas", TextureAtlas.class);
        assets.load("image/monster/boss/orc1/orc1.atlas", TextureAtlas.class);
        assets.load("image/monster/boss/orc2/orc2.atlas", TextureAtlas.class);
        assets.load("image/monster/boss/orc3/orc3.atlas", TextureAtlas.class);
        assets.load("image/monster/boss/iceGolem1/iceGolem1.atlas", TextureAtlas.class);
        assets.load("image/monster/boss/iceGolem2/iceGolem2.atlas", TextureAtlas.class);
        assets.load("image/monster/boss/iceGolem3/iceGolem3.atlas", TextureAtlas.class);
        assets.load("image/monster/boss/yeti1/yeti1.atlas", TextureAtlas.class);
        assets.load("image/monster/boss/yeti2/yeti2.atlas", TextureAtlas.class);
        assets.load("image/monster/boss/yeti3/yeti3.atlas", TextureAtlas.class);
        assets.load("image/monster/boss/dragon1/dragon1.atlas", TextureAtlas.class);
        assets.load("image/monster/boss/dragon2/dragon2.atlas", TextureAtlas.class);
        assets.load("image/monster/boss/dragon3/dragon3.atlas", TextureAtlas.class);
        // knightHead is the one boss split into per-animation atlases. Its three tiers each have
        // idle, walk, attack, die and summon, for fifteen requests.
        assets.load("image/monster/boss/knightHead1/idle.atlas", TextureAtlas.class);
        assets.load("image/monster/boss/knightHead1/walk.atlas", TextureAtlas.class);
        assets.load("image/monster/boss/knightHead1/attack.atlas", TextureAtlas.class);
        assets.load("image/monster/boss/knightHead1/die.atlas", TextureAtlas.class);
        assets.load("image/monster/boss/knightHead1/summon.atlas", TextureAtlas.class);
        assets.load("image/monster/boss/knightHead2/idle.atlas", TextureAtlas.class);
        assets.load("image/monster/boss/knightHead2/walk.atlas", TextureAtlas.class);
        assets.load("image/monster/boss/knightHead2/attack.atlas", TextureAtlas.class);
        assets.load("image/monster/boss/knightHead2/die.atlas", TextureAtlas.class);
        assets.load("image/monster/boss/knightHead2/summon.atlas", TextureAtlas.class);
        assets.load("image/monster/boss/knightHead3/idle.atlas", TextureAtlas.class);
        assets.load("image/monster/boss/knightHead3/walk.atlas", TextureAtlas.class);
        assets.load("image/monster/boss/knightHead3/attack.atlas", TextureAtlas.class);
        assets.load("image/monster/boss/knightHead3/die.atlas", TextureAtlas.class);
        assets.load("image/monster/boss/knightHead3/summon.atlas", TextureAtlas.class);

        assets.load("image/effect/monster/KnightHeadSkill1.atlas", TextureAtlas.class);

        assets.load("image/effect/monster/goblinUp.atlas", TextureAtlas.class);

        assets.load("image/effect/monster/golemSkill.atlas", TextureAtlas.class);
        assets.load("image/effect/monster/golemSkill_aura.atlas", TextureAtlas.class);
        // golemSkill1 is a PNG Texture, while the two golem skill entries before it are atlases.
        assets.load("image/effect/monster/golemSkill1.png", Texture.class);

        assets.load("image/effect/monster/monsterSkill01.atlas", TextureAtlas.class);
        assets.load("image/effect/monster/monsterSkill02.atlas", TextureAtlas.class);
        assets.load("image/effect/monster/monsterSkill03.atlas", TextureAtlas.class);
        assets.load("image/effect/monster/monsterSkill04.atlas", TextureAtlas.class);
        assets.load("image/effect/monster/monsterSkill06.atlas", TextureAtlas.class);
        assets.load("image/effect/monster/monsterSkill07.atlas", TextureAtlas.class);
        assets.load("image/effect/monster/monsterSkill08.atlas", TextureAtlas.class);
        // monsterSkillB08 is a separate PNG Texture beside the monsterSkill08 atlas, with a
        // different name and type.
        assets.load("image/effect/monster/monsterSkillB08.png", Texture.class);

        assets.load("image/effect/monster/iceGolemSkill.atlas", TextureAtlas.class);
        assets.load("image/effect/monster/iceGolemSkill2.atlas", TextureAtlas.class);

        assets.load("image/effect/monster/elementalSkill1.atlas", TextureAtlas.class);
        assets.load("image/effect/monster/elementalSkill2.atlas", TextureAtlas.class);
        assets.load("image/effect/monster/elementalSkill3.atlas", TextureAtlas.class);
        // The elemental group ends with one PNG Texture after its three numbered skill atlases.
        assets.load("image/effect/monster/elementalSkill.png", Texture.class);

        assets.load("image/effect/monster/orcCloning.png", Texture.class);

        assets.load("image/effect/monster/contraption2_explode1.atlas", TextureAtlas.class);
        assets.load("image/effect/monster/contraption2_explode2.atlas", TextureAtlas.class);
        assets.load("image/effect/monster/contraption2_explode3.atlas", TextureAtlas.class);

        // Hit effects: a base hit atlas, four numbered variants and a poison variant, all under
        // image/effect/hit.
        assets.load("image/effect/hit/hit.atlas", TextureAtlas.class);
        assets.load("image/effect/hit/hit-m1.atlas", TextureAtlas.class);
        assets.load("image/effect/hit/hit-m2.atlas", TextureAtlas.class);
        assets.load("image/effect/hit/hit-m3.atlas", TextureAtlas.class);
        assets.load("image/effect/hit/hit-m4.atlas", TextureAtlas.class);
        assets.load("image/effect/hit/hit_poison.atlas", TextureAtlas.class);

        assets.load("image/effect/iceSkill.atlas", TextureAtlas.class);

        assets.load("image/effect/other/flame.atlas", TextureAtlas.class);
        assets.load("image/effect/other/coin.atlas", TextureAtlas.class);

        assets.load("image/effect/other/levelUp.atlas", TextureAtlas.class);
        assets.load("image/effect/other/heal.atlas", TextureAtlas.class);
        assets.load("image/effect/other/touchSkill.atlas", TextureAtlas.class);
        assets.load("image/effect/other/touchSkill1.atlas", TextureAtlas.class);
        assets.load("image/effect/other/touchSkill2.atlas", TextureAtlas.class);
        assets.load("image/effect/other/touchSkill3.atlas", TextureAtlas.class);
        assets.load("image/effect/other/blacksmith.atlas", TextureAtlas.class);
        assets.load("image/effect/other/synthesis.atlas", TextureAtlas.class);
        assets.load("image/effect/other/guide.atlas", TextureAtlas.class);

        assets.load("image/effect/other/touch.atlas", TextureAtlas.class);
        assets.load("image/effect/other/hideEffect.atlas", TextureAtlas.class);

        // itemSynthesis is a PNG Texture distinct from the synthesis atlas above it, so the two
        // need different path strings and classes when fetched.
        assets.load("image/effect/other/itemSynthesis.png", Texture.class);

        assets.load("image/effect/other/other.atlas", TextureAtlas.class);
        assets.load("image/effect/other/otherEffect.atlas", TextureAtlas.class);

        assets.load("image/effect/bomSkill.atlas", TextureAtlas.class);

        assets.load("image/effect/tower/power_effect.atlas", TextureAtlas.class);
        assets.load("image/effect/fly_effect.atlas", TextureAtlas.class);
        assets.load("image/effect/other/dragon.atlas", TextureAtlas.class);

        // World objects mix types: the trees and butterfly are atlases, and the two rune images
        // are Textures.
        assets.load("image/objects/tree2.atlas", TextureAtlas.class);
        assets.load("image/objects/tree4.atlas", TextureAtlas.class);
        assets.load("image/objects/rune_arrow.png", Texture.class);
        assets.load("image/objects/rune2.png", Texture.class);
        assets.load("image/objects/butterfly.atlas", TextureAtlas.class);

        assets.load("image/icon/icon.atlas", TextureAtlas.class);

        assets.load("image/gui/gui.atlas", TextureAtlas.class);

        // Requested through their static path fields, so code drawing the bars can fetch each
        // texture with the same constant.
        assets.load(progressBarPath, Texture.class);
        assets.load(progressBar1Path, Texture.class);
        assets.load(progressBar2Path, Texture.class);

        // Tracks under music/ are registered as MusicAsset and files under sound/ as SoundAsset. A
        // file must be fetched with the class it was registered under, so moving an mp3 between
        // the two lists means updating its callers too.
        assets.load("music/main.mp3", MusicAsset.class);
        assets.load("music/ChasingVillainsLooping.mp3", MusicAsset.class);
        assets.load("music/RPG-Battle-Climax.mp3", MusicAsset.class);
        assets.load("music/adventure.mp3", MusicAsset.class);

        assets.load("sound/ui_click.mp3", SoundAsset.class);
        assets.load("sound/ui_click2.mp3", SoundAsset.class);
        assets.load("sound/click1.mp3", SoundAsset.class);
        assets.load("sound/click2.mp3", SoundAsset.class);
        assets.load("sound/click3.mp3", SoundAsset.class);
        assets.load("sound/click4.mp3", SoundAsset.class);
        assets.load("sound/snare.mp3", SoundAsset.class);
        assets.load("sound/battle.mp3", SoundAsset.class);
        assets.load("sound/orchestra.mp3", SoundAsset.class);
        assets.load("sound/glassbell.mp3", SoundAsset.class);
        assets.load("sound/GameOverv1.mp3", SoundAsset.class);
        assets.load("sound/boss_alarms1.mp3", SoundAsset.class);
        assets.load("sound/touchSkill.mp3", SoundAsset.class);
        assets.load("sound/coin.mp3", SoundAsset.class);
        assets.load("sound/fail.mp3", SoundAsset.class);
        assets.load("sound/item_equip.mp3", SoundAsset.class);
        assets.load("sound/itemEffect.mp3", SoundAsset.class);
        assets.load("sound/UI_Electric_07.mp3", SoundAsset.class);
        assets.load("sound/hit37.mp3", SoundAsset.class);
        assets.load("sound/hit14.mp3", SoundAsset.class);

        assets.load("sound/clash01.mp3", SoundAsset.class);
        assets.load("sound/clash02.mp3", SoundAsset.class);
        assets.load("sound/monsterHit.mp3", SoundAsset.class);
        assets.load("sound/buff1.mp3", SoundAsset.class);
        assets.load("sound/buff2.mp3", SoundAsset.class);
        assets.load("sound/arrow.mp3", SoundAsset.class);

        // launch1 to launch12 are listed one call at a time with no loop, so a thirteenth file
        // needs its own line. The explosion, dragon and die series below work the same way.
        assets.load("sound/launch1.mp3", SoundAsset.class);
        assets.load("sound/launch2.mp3", SoundAsset.class);
        assets.load("sound/launch3.mp3", SoundAsset.class);
        assets.load("sound/launch4.mp3", SoundAsset.class);
        assets.load("sound/launch5.mp3", SoundAsset.class);
        assets.load("sound/launch6.mp3", SoundAsset.class);
        assets.load("sound/launch7.mp3", SoundAsset.class);
        assets.load("sound/launch8.mp3", SoundAsset.class);
        assets.load("sound/launch9.mp3", SoundAsset.class);
        assets.load("sound/launch10.mp3", SoundAsset.class);
        assets.load("sound/launch11.mp3", SoundAsset.class);
        assets.load("sound/launch12.mp3", SoundAsset.class);
        // The three ice-themed sounds are ice, iceSkill and freeze.
        assets.load("sound/ice.mp3", SoundAsset.class);
        assets.load("sound/iceSkill.mp3", SoundAsset.class);
        assets.load("sound/freeze.mp3", SoundAsset.class);

        assets.load("sound/eagle.mp3", SoundAsset.class);
        assets.load("sound/blood.mp3", SoundAsset.class);
        assets.load("sound/airship.mp3", SoundAsset.class);
        assets.load("sound/magic2.mp3", SoundAsset.class);
        assets.load("sound/spell.mp3", SoundAsset.class);
        assets.load("sound/windSkill.mp3", SoundAsset.class);

        assets.load("sound/explosion1.mp3", SoundAsset.class);
        assets.load("sound/explosion2.mp3", SoundAsset.class);
        assets.load("sound/explosion3.mp3", SoundAsset.class);
        assets.load("sound/explosion4.mp3", SoundAsset.class);

        assets.load("sound/dragon1.mp3", SoundAsset.class);
        assets.load("sound/dragon2.mp3", SoundAsset.class);
        assets.load("sound/dragon3.mp3", SoundAsset.class);
        assets.load("sound/dragon4.mp3", SoundAsset.class);
        assets.load("sound/dragon5.mp3", SoundAsset.class);

        // These are the last requests in loadAssets, which is the only method in the class that
        // makes any. New requests belong inside it, before its closing brace.
        assets.load("sound/die1.mp3", SoundAsset.class);
        assets.load("sound/die2.mp3", SoundAsset.class);
        assets.load("sound/die3.mp3", SoundAsset.class);
        assets.load("sound/die4.mp3", SoundAsset.class);
        assets.load("sound/die5.mp3", SoundAsset.class);
    }
}
