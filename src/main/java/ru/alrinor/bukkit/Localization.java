/*
 * Turns a configured language name into one of three built-in message tables (English, Russian,
 * Ukrainian) and looks up user-facing text by dotted key. A lookup tries the selected table first,
 * then the English table, and finally returns the key itself, so a lookup never fails on an
 * unknown key. The tables belong to the nested enum and are filled once in its static initializer,
 * so every instance shares them. An instance only records which table it uses. Callers build one
 * with fromConfig and then call tr, passing format arguments when the template contains %s or %d
 * placeholders.
 */
package ru.alrinor.bukkit;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.bukkit.configuration.file.FileConfiguration;

/**
 * Package-private and final, with a private constructor, so instances can only come from
 * fromConfig in this class. An instance holds no text of its own and reads from the enum's shared
 * tables.
 */
final class Localization {
    /**
     * Chosen once at construction and never reassigned. Picking up a changed "language" setting
     * means calling fromConfig again and replacing the instance.
     */
    private final Language language;

    /**
     * Private so that the language is always resolved through Language.from, which maps any
     * unrecognised input to EN rather than accepting a raw value.
     */
    private Localization(Language language) {
        this.language = language;
    }

    /**
     * Reads the "language" entry and resolves it to a table. A null config passes null to
     * Language.from, which yields EN. A config without the entry gets "En", which lowercases to
     * "en", matches no case and also ends at EN. Example: a value of "  Russian " is trimmed and
     * lowercased to "russian", which selects RU.
     */
    static Localization fromConfig(FileConfiguration config) {
        // "En" is only a readable default. Any string that Language.from does not recognise
        // resolves to English anyway.
        String configured = config == null ? null : config.getString("language", "En");
        return new Localization(Language.from(configured));
    }

    /**
     * Resolves in three steps: the selected table, then the English table, then the key unchanged.
     * Example: with RU selected, "menu.back" gives "Назад", and an unknown "foo.bar" comes back as
     * "foo.bar". Templates are returned unformatted, so tr("menu.opening") yields the literal
     * "Opening: %s". A null key misses in both HashMaps and returns null, because the English
     * default is then the null key.
     */
    String tr(String key) {
        String value = language.messages.get(key);
        if (value != null) {
            return value;
        }
        // This second lookup covers keys that exist only in the English table. When RU or UA is
        // selected, a missing translation shows English text instead of the raw key. If English
        // also lacks the key, the key itself is the result.
        return Language.EN.messages.getOrDefault(key, key);
    }

    /**
     * Looks up the template through tr(key) and formats it with args. Locale.ROOT keeps number
     * rendering independent of the server's default locale. Example: tr("menu.page", 2, "Next")
     * with EN gives "Page: 2 | Next". Extra arguments are ignored, and too few throw
     * MissingFormatArgumentException. A key that falls back to itself is used as the format
     * string. A call with no extra arguments binds to the one-argument overload, so no formatting
     * happens on that path.
     */
    String tr(String key, Object... args) {
        return String.format(Locale.ROOT, tr(key), args);
    }

    /**
     * Each constant owns a mutable HashMap of key to text. All Localization instances read these
     * maps. In the code here they are written only inside this enum's static initializer and read
     * afterwards.
     */
    private enum Language {
        EN,
        RU,
        UA;

        /**
         * Each map is created when its constant is constructed. Enum constants are initialised
         * before the static block below runs, so all three maps already exist and are empty when
         * that block fills them.
         */
        private final Map<String, String> messages = new HashMap<>();

        /**
         * Null or blank input selects EN. Otherwise the value is trimmed and lowercased with
         * Locale.ROOT, so "RU", " ru " and "Rus" all match the same case. Cyrillic names lowercase
         * the same way, so "Русский" becomes "русский". Everything that is not listed, including
         * "en", "english" and misspellings, resolves to EN.
         */
        static Language from(String value) {
            if (value == null || value.isBlank()) {
                return EN;
            }
            // A switch expression over the normalised string. Note that "uk" selects UA here. The
            // default arm makes the method total, so it never returns null.
            return switch (value.trim().toLowerCase(Locale.ROOT)) {
                case "ru", "rus", "russian", "русский" -> RU;
                case "ua", "uk", "ukrainian", "українська", "украинский" -> UA;
                default -> EN;
            };
        }

        static {
            // Empties each table before it is filled, so each one holds exactly the entries listed
            // below. The maps start empty at this point, so this step removes nothing.
            EN.clearMessages();
            RU.clearMessages();
            UA.clearMessages();

            // The English table is also the fallback for every other language in tr. Map.ofEntries
            // rejects duplicate keys and null values with an exception. A repeated key in any of
            // these lists would therefore fail class initialisation, and every later use of
            // Localization would then fail too. Entries containing %s or %d must be read through
            // the formatting overload with matching arguments.
            EN.putAll(Map.ofEntries(
                Map.entry("command.no-permission", "No permission."),
                Map.entry("command.usage", "Usage: /AlriNor <info|GetKey|GetLockpick|Chance|Disable|reloadCFG>"),
                Map.entry("command.player-only.info", "Only players can use /AlriNor info"),
                Map.entry("command.player-only.get-key", "Only players can use /AlriNor GetKey"),
                Map.entry("command.player-only.get-lockpick", "Only players can use /AlriNor GetLockpick"),
                Map.entry("command.usage.get-key", "Usage: /AlriNor GetKey [FormCode] [Key|Cast|Dublicat]"),
                Map.entry("command.usage.disable-lockpick", "Usage: /AlriNor Disable Lockpick <On|Off>"),
                Map.entry("command.usage.chance", "Usage: /AlriNor Chance <Player> [Success] [Break] [Noise]"),
                Map.entry("command.done", "Done."),
                Map.entry("command.lockpick-enabled", "Lockpick enabled."),
                Map.entry("command.lockpick-disabled", "Lockpick disabled."),
                Map.entry("command.chance-cleared", "Chance override cleared for %s. Using exprob values again."),
                Map.entry("command.chance-updated", "Chance override updated for %s."),
                Map.entry("command.chance-numbers", "Chance values must be numbers."),
                Map.entry("command.config-reloaded", "Main config reloaded."),
                Map.entry("action.info-enabled", "AlriNor info mode enabled. Right-click a locked block, left-click any block to cancel."),
                Map.entry("action.info-cancelled", "AlriNor info mode cancelled."),
                Map.entry("action.not-locked", "This block is not locked."),
                Map.entry("action.chest-locked", "This chest was locked with your key!"),
                Map.entry("action.block-locked", "This block was locked with your key!"),
                Map.entry("action.unlocked", "Lock removed."),
                Map.entry("action.locked-denied", "Locked with a key."),
                Map.entry("action.wrong-key", "This key does not fit."),
                Map.entry("action.read-only", "Read only."),
                Map.entry("action.shift-craft-denied", "Shift-click crafting is disabled for these items."),
                Map.entry("action.lockpick-disabled", "Lockpicks are disabled right now."),
                Map.entry("action.key-place-denied", "A key cannot be placed as a block."),
                Map.entry("action.config-saved", "Config saved."),
                Map.entry("action.config-loaded", "Config loaded."),
                Map.entry("action.config-deleted", "Config deleted."),
                Map.entry("action.lockpick-success", "Lockpicking succeeded."),
                Map.entry("action.lockpick-failed", "Lockpicking failed."),
                Map.entry("state.only-view", "Read only"),
                Map.entry("state.full-lock", "Fully locked"),
                Map.entry("state.vehicle-key-only", "Only with key"),
                Map.entry("state.everyone", "Everyone"),
                Map.entry("title.access", "Access"),
                Map.entry("title.door-access", "Door/trapdoor access"),
                Map.entry("title.boat-access", "Boat access"),
                Map.entry("title.config-hub", "AlriNor configs"),
                Map.entry("title.door-config-hub", "Door and trapdoor configs"),
                Map.entry("title.config-list", "Load configs"),
                Map.entry("title.door-config-list", "Load door/trapdoor configs"),
                Map.entry("title.config-edit", "Config editor"),
                Map.entry("title.door-config-edit", "Door/trapdoor config editor"),
                Map.entry("menu.opening", "Opening: %s"),
                Map.entry("menu.configs", "Configs"),
                Map.entry("menu.view", "View: %s"),
                Map.entry("menu.content-view", "Content view: %s"),
                Map.entry("menu.boat-control", "Boat control: %s"),
                Map.entry("menu.hoppers", "Hoppers: %s"),
                Map.entry("menu.create-config", "Create new config"),
                Map.entry("menu.load-config", "Load config"),
                Map.entry("menu.back", "Back"),
                Map.entry("menu.next", "Next"),
                Map.entry("menu.cancel", "Cancel"),
                Map.entry("menu.save", "Save"),
                Map.entry("menu.name", "Name: %s"),
                Map.entry("menu.page", "Page: %d | %s"),
                Map.entry("menu.config", "Config: %s"),
                Map.entry("menu.control-key-only", "Control: only with key"),
                Map.entry("menu.left-load", "LMB - load config"),
                Map.entry("menu.right-delete", "RMB - delete config"),
                Map.entry("menu.middle-edit", "MMB - edit"),
                Map.entry("group.doors", "doors/trapdoors"),
                Map.entry("group.containers", "chests/barrels"),
                Map.entry("group.boats", "boats"),
                Map.entry("group.minecarts", "minecarts"),
                Map.entry("item.key", "Key"),
                Map.entry("item.imprint", "Key imprint"),
                Map.entry("item.lockpick", "Lockpick"),
                Map.entry("item.admin-issued", "issued by an administrator console command"),
                Map.entry("item.lockpick-lore-1", "Opens other people's locks."),
                Map.entry("item.lockpick-lore-2", "Chance depends on lockpicking skill."),
                Map.entry("item.durability", "Durability: %d"),
                Map.entry("info.closed-by", "Locked by: "),
                Map.entry("info.form-code", "FormCode: "),
                Map.entry("info.status", "Status: "),
                Map.entry("info.locked-at", "Locked at: "),
                Map.entry("info.view", "[View]"),
                Map.entry("info.get-original", "[Get original key]"),
                Map.entry("info.unlock", "[Remove lock]"),
                Map.entry("door.open-only", "Open only"),
                Map.entry("door.close-only", "Close only"),
                Map.entry("door.deny", "Deny"),
                Map.entry("door.denied.open-only", "This lock currently allows opening only."),
                Map.entry("door.denied.close-only", "This lock currently allows closing only."),
                Map.entry("door.denied.deny", "Opening is denied."),
                Map.entry("hopper.input-only", "Input only"),
                Map.entry("hopper.output-only", "Output only"),
                Map.entry("hopper.both", "Both"),
                Map.entry("hopper.disabled", "Deny"),
                Map.entry("block.large-chest", "Large chest"),
                Map.entry("block.chest", "Chest"),
                Map.entry("block.barrel", "Barrel"),
                Map.entry("block.furnace", "Furnace"),
                Map.entry("block.blast-furnace", "Blast furnace"),
                Map.entry("block.smoker", "Smoker"),
                Map.entry("block.shulker", "Shulker"),
                Map.entry("block.chest.short", "chest"),
                Map.entry("block.barrel.short", "barrel"),
                Map.entry("block.furnace.short", "furnace"),
                Map.entry("block.shulker.short", "shulker")
            ));

            // Russian table, chosen by "ru", "rus", "russian" or "русский". Callers pass the same
            // arguments whatever language is selected. Each template therefore keeps the same
            // placeholders in the same order as its English counterpart. For example, "menu.page"
            // uses %d followed by %s in all three tables. Any key left out here shows the English
            // text.
            RU.putAll(Map.ofEntries(
                Map.entry("command.no-permission", "Нет прав."),
                Map.entry("command.usage", "Использование: /AlriNor <info|GetKey|GetLockpick|Chance|Disable|reloadCFG>"),
                Map.entry("command.player-only.info", "Только игроки могут использовать /AlriNor info"),
                Map.entry("command.player-only.get-key", "Только игроки могут использовать /AlriNor GetKey"),
                Map.entry("command.player-only.get-lockpick", "Только игроки могут использовать /AlriNor GetLockpick"),
                Map.entry("command.usage.get-key", "Использование: /AlriNor GetKey [FormCode] [Key|Cast|Dublicat]"),
                Map.entry("command.usage.disable-lockpick", "Использование: /AlriNor Disable Lockpick <On|Off>"),
                Map.entry("command.usage.chance", "Использование: /AlriNor Chance <Player> [Success] [Break] [Noise]"),
                Map.entry("command.done", "Готово."),
                Map.entry("command.lockpick-enabled", "Отмычки включены."),
                Map.entry("command.lockpick-disabled", "Отмычки отключены."),
                Map.entry("command.chance-cleared", "Переопределение шансов для %s сброшено. Снова используются значения exprob."),
                Map.entry("command.chance-updated", "Переопределение шансов для %s обновлено."),
                Map.entry("command.chance-numbers", "Значения шансов должны быть числами."),
                Map.entry("command.config-reloaded", "Главный конфиг перезагружен."),
                Map.entry("action.info-enabled", "Режим AlriNor info активен. ПКМ по закрытому блоку, ЛКМ по любому блоку для отмены."),
                Map.entry("action.info-cancelled", "Режим AlriNor info отменён."),
                Map.entry("action.not-locked", "Этот блок не закрыт."),
                Map.entry("action.chest-locked", "Этот сундук был закрыт вашим ключем!"),
                Map.entry("action.block-locked", "Этот блок был закрыт вашим ключом!"),
                Map.entry("action.unlocked", "Замок снят."),
                Map.entry("action.locked-denied", "Закрыто ключом."),
                Map.entry("action.wrong-key", "Этот ключ не подходит."),
                Map.entry("action.read-only", "Только просмотр."),
                Map.entry("action.shift-craft-denied", "Зажатый shift для этих предметов отключён."),
                Map.entry("action.lockpick-disabled", "Отмычки сейчас отключены."),
                Map.entry("action.key-place-denied", "Ключ нельзя поставить как блок."),
                Map.entry("action.config-saved", "Конфиг сохранён."),
                Map.entry("action.config-loaded", "Конфиг загружен."),
                Map.entry("action.config-deleted", "Конфиг удалён."),
                Map.entry("action.lockpick-success", "Взлом удался."),
                Map.entry("action.lockpick-failed", "Взлом не удался."),
                Map.entry("state.only-view", "Только просмотр"),
                Map.entry("state.full-lock", "Полностью закрытый"),
                Map.entry("state.vehicle-key-only", "Только с ключем"),
                Map.entry("state.everyone", "Все"),
                Map.entry("title.access", "Доступность"),
                Map.entry("title.door-access", "Доступность двери/люка"),
                Map.entry("title.boat-access", "Доступность лодки"),
                Map.entry("title.config-hub", "Конфиги AlriNor"),
                Map.entry("title.door-config-hub", "Конфиги дверей и люков"),
                Map.entry("title.config-list", "Загрузка конфигов"),
                Map.entry("title.door-config-list", "Загрузка конфигов дверей/люков"),
                Map.entry("title.config-edit", "Редактор конфига"),
                Map.entry("title.door-config-edit", "Редактор конфига двери/люка"),
                Map.entry("menu.opening", "Открывание: %s"),
                Map.entry("menu.configs", "Конфиги"),
                Map.entry("menu.view", "Просмотр: %s"),
                Map.entry("menu.content-view", "Просмотр содержимого: %s"),
                Map.entry("menu.boat-control", "Управлять лодкой: %s"),
                Map.entry("menu.hoppers", "Воронки: %s"),
                Map.entry("menu.create-config", "Создать новый конфиг"),
                Map.entry("menu.load-config", "Загрузить конфиг"),
                Map.entry("menu.back", "Назад"),
                Map.entry("menu.next", "Вперёд"),
                Map.entry("menu.cancel", "Отмена"),
                Map.entry("menu.save", "Сохранить"),
                Map.entry("menu.name", "Имя: %s"),
                Map.entry("menu.page", "Страница: %d | %s"),
                Map.entry("menu.config", "Конфиг: %s"),
                Map.entry("menu.control-key-only", "Управление: только с ключем"),
                Map.entry("menu.left-load", "ЛКМ - для загрузки конфига"),
                Map.entry("menu.right-delete", "ПКМ - для удаления конфига"),
                Map.entry("menu.middle-edit", "СКМ - для изменения"),
                Map.entry("group.doors", "дверей/люков"),
                Map.entry("group.containers", "сундуков/бочек"),
                Map.entry("group.boats", "лодок"),
                Map.entry("group.minecarts", "вагонеток"),
                Map.entry("item.key", "Ключ"),
                Map.entry("item.imprint", "Слепок ключа"),
                Map.entry("item.lockpick", "Отмычка"),
                Map.entry("item.admin-issued", "получено от консольной команды администратора"),
                Map.entry("item.lockpick-lore-1", "Открывает чужие замки."),
                Map.entry("item.lockpick-lore-2", "Шанс зависит от навыка взлома."),
                Map.entry("item.durability", "Прочность: %d"),
                Map.entry("info.closed-by", "Закрыл: "),
                Map.entry("info.form-code", "ФормКод: "),
                Map.entry("info.status", "Статус: "),
                Map.entry("info.locked-at", "Дата и время закрытия: "),
                Map.entry("info.view", "[Просмотр]"),
                Map.entry("info.get-original", "[Получить ориг. ключ]"),
                Map.entry("info.unlock", "[Снять замок]"),
                Map.entry("door.open-only", "Только открыть"),
                Map.entry("door.close-only", "Только закрыть"),
                Map.entry("door.deny", "Запрет"),
                Map.entry("door.denied.open-only", "Этот замок сейчас разрешает только открытие."),
                Map.entry("door.denied.close-only", "Этот замок сейчас разрешает только закрытие."),
                Map.entry("door.denied.deny", "Открывание запрещено."),
                Map.entry("hopper.input-only", "Только вход"),
                Map.entry("hopper.output-only", "Только выход"),
                Map.entry("hopper.both", "Оба"),
                Map.entry("hopper.disabled", "Запретить"),
                Map.entry("block.large-chest", "Большой сундук"),
                Map.entry("block.chest", "Сундук"),
                Map.entry("block.barrel", "Бочка"),
                Map.entry("block.furnace", "Печка"),
                Map.entry("block.blast-furnace", "Плавильня"),
                Map.entry("block.smoker", "Коптильня"),
                Map.entry("block.shulker", "Шалкер"),
                Map.entry("block.chest.short", "сундук"),
                Map.entry("block.barrel.short", "бочка"),
                Map.entry("block.furnace.short", "печка"),
                Map.entry("block.shulker.short", "шалкер")
            ));

            // Ukrainian table, chosen by "ua", "uk", "ukrainian", "українська" or "украинский".
            // Like the Russian table, its placeholders match the English ones in type and order,
            // so the same format arguments work across languages. Keys missing here fall back to
            // English in tr.
            UA.putAll(Map.ofEntries(
                Map.entry("command.no-permission", "Немає прав."),
                Map.entry("command.usage", "Використання: /AlriNor <info|GetKey|GetLockpick|Chance|Disable|reloadCFG>"),
                Map.entry("command.player-only.info", "Тільки гравці можуть використовувати /AlriNor info"),
                Map.entry("command.player-only.get-key", "Тільки гравці можуть використовувати /AlriNor GetKey"),
                Map.entry("command.player-only.get-lockpick", "Тільки гравці можуть використовувати /AlriNor GetLockpick"),
                Map.entry("command.usage.get-key", "Використання: /AlriNor GetKey [FormCode] [Key|Cast|Dublicat]"),
                Map.entry("command.usage.disable-lockpick", "Використання: /AlriNor Disable Lockpick <On|Off>"),
                Map.entry("command.usage.chance", "Використання: /AlriNor Chance <Player> [Success] [Break] [Noise]"),
                Map.entry("command.done", "Готово."),
                Map.entry("command.lockpick-enabled", "Відмички увімкнено."),
                Map.entry("command.lockpick-disabled", "Відмички вимкнено."),
                Map.entry("command.chance-cleared", "Перевизначення шансів для %s скинуто. Знову використовуються значення exprob."),
                Map.entry("command.chance-updated", "Перевизначення шансів для %s оновлено."),
                Map.entry("command.chance-numbers", "Значення шансів мають бути числами."),
                Map.entry("command.config-reloaded", "Головний конфіг перезавантажено."),
                Map.entry("action.info-enabled", "Режим AlriNor info активний. ПКМ по замкненому блоку, ЛКМ по будь-якому блоку для скасування."),
                Map.entry("action.info-cancelled", "Режим AlriNor info скасовано."),
                Map.entry("action.not-locked", "Цей блок не замкнено."),
                Map.entry("action.chest-locked", "Цю скриню замкнено вашим ключем!"),
                Map.entry("action.block-locked", "Цей блок замкнено вашим ключем!"),
                Map.entry("action.unlocked", "Замок знято."),
                Map.entry("action.locked-denied", "Замкнено ключем."),
                Map.entry("action.wrong-key", "Цей ключ не підходить."),
                Map.entry("action.read-only", "Тільки перегляд."),
                Map.entry("action.shift-craft-denied", "Shift-крафт для цих предметів вимкнено."),
                Map.entry("action.lockpick-disabled", "Відмички зараз вимкнені."),
                Map.entry("action.key-place-denied", "Ключ не можна поставити як блок."),
                Map.entry("action.config-saved", "Конфіг збережено."),
                Map.entry("action.config-loaded", "Конфіг завантажено."),
                Map.entry("action.config-deleted", "Конфіг видалено."),
                Map.entry("action.lockpick-success", "Злам вдався."),
                Map.entry("action.lockpick-failed", "Злам не вдався."),
                Map.entry("state.only-view", "Тільки перегляд"),
                Map.entry("state.full-lock", "Повністю замкнено"),
                Map.entry("state.vehicle-key-only", "Тільки з ключем"),
                Map.entry("state.everyone", "Усі"),
                Map.entry("title.access", "Доступність"),
                Map.entry("title.door-access", "Доступність дверей/люка"),
                Map.entry("title.boat-access", "Доступність човна"),
                Map.entry("title.config-hub", "Конфіги AlriNor"),
                Map.entry("title.door-config-hub", "Конфіги дверей і люків"),
                Map.entry("title.config-list", "Завантаження конфігів"),
                Map.entry("title.door-config-list", "Завантаження конфігів дверей/люків"),
                Map.entry("title.config-edit", "Редактор конфіга"),
                Map.entry("title.door-config-edit", "Редактор конфіга дверей/люка"),
                Map.entry("menu.opening", "Відкривання: %s"),
                Map.entry("menu.configs", "Конфіги"),
                Map.entry("menu.view", "Перегляд: %s"),
                Map.entry("menu.content-view", "Перегляд вмісту: %s"),
                Map.entry("menu.boat-control", "Керування човном: %s"),
                Map.entry("menu.hoppers", "Лійки: %s"),
                Map.entry("menu.create-config", "Створити новий конфіг"),
                Map.entry("menu.load-config", "Завантажити конфіг"),
                Map.entry("menu.back", "Назад"),
                Map.entry("menu.next", "Вперед"),
                Map.entry("menu.cancel", "Скасувати"),
                Map.entry("menu.save", "Зберегти"),
                Map.entry("menu.name", "Ім'я: %s"),
                Map.entry("menu.page", "Сторінка: %d | %s"),
                Map.entry("menu.config", "Конфіг: %s"),
                Map.entry("menu.control-key-only", "Керування: тільки з ключем"),
                Map.entry("menu.left-load", "ЛКМ - завантажити конфіг"),
                Map.entry("menu.right-delete", "ПКМ - видалити конфіг"),
                Map.entry("menu.middle-edit", "СКМ - змінити"),
                Map.entry("group.doors", "дверей/люків"),
                Map.entry("group.containers", "скринь/бочок"),
                Map.entry("group.boats", "човнів"),
                Map.entry("group.minecarts", "вагонеток"),
                Map.entry("item.key", "Ключ"),
                Map.entry("item.imprint", "Зліпок ключа"),
                Map.entry("item.lockpick", "Відмичка"),
                Map.entry("item.admin-issued", "отримано через консольну команду адміністратора"),
                Map.entry("item.lockpick-lore-1", "Відкриває чужі замки."),
                Map.entry("item.lockpick-lore-2", "Шанс залежить від навички злому."),
                Map.entry("item.durability", "Міцність: %d"),
                Map.entry("info.closed-by", "Замкнув: "),
                Map.entry("info.form-code", "ФормКод: "),
                Map.entry("info.status", "Статус: "),
                Map.entry("info.locked-at", "Дата і час замикання: "),
                Map.entry("info.view", "[Перегляд]"),
                Map.entry("info.get-original", "[Отримати ориг. ключ]"),
                Map.entry("info.unlock", "[Зняти замок]"),
                Map.entry("door.open-only", "Тільки відкрити"),
                Map.entry("door.close-only", "Тільки закрити"),
                Map.entry("door.deny", "Заборона"),
                Map.entry("door.denied.open-only", "Цей замок зараз дозволяє тільки відкриття."),
                Map.entry("door.denied.close-only", "Цей замок зараз дозволяє тільки закриття."),
                Map.entry("door.denied.deny", "Відкривання заборонено."),
                Map.entry("hopper.input-only", "Тільки вхід"),
                Map.entry("hopper.output-only", "Тільки вихід"),
                Map.entry("hopper.both", "Обидва"),
                Map.entry("hopper.disabled", "Заборонити"),
                Map.entry("block.large-chest", "Велика скриня"),
                Map.entry("block.chest", "Скриня"),
                Map.entry("block.barrel", "Бочка"),
                Map.entry("block.furnace", "Піч"),
                Map.entry("block.blast-furnace", "Плавильна піч"),
                Map.entry("block.smoker", "Коптильня"),
                Map.entry("block.shulker", "Шалкер"),
                Map.entry("block.chest.short", "скриня"),
                Map.entry("block.barrel.short", "бочка"),
                    Map.entry("block.furnace.short", "піч"),
                    Map.entry("block.shulker.short", "шалкер")
            ));
        }

        /**
         * Private to the enum and called only from the static initializer, so no other code can
         * empty a table after it has been filled.
         */
        private void clearMessages() {
            messages.clear();
        }

        /**
         * Copies every entry of the given immutable map into this constant's HashMap. An entry
         * whose key is already present replaces the earlier text.
         */
        private void putAll(Map<String, String> values) {
            messages.putAll(values);
        }
    }
}
