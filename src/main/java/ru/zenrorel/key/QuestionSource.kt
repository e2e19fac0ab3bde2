package ru.zenrorel.key

/**
 * Singleton holding a fixed list of countries. Kotlin builds the object, and so the list, once, on
 * first access. Each Country takes flag, country name, then capital, all as strings; names and
 * capitals are in Russian. Each flag is an emoji pair of regional indicator symbols, so how it
 * displays depends on the device's font. As listed, no name or capital repeats, so either one
 * identifies a single entry.
 */
object QuestionSource {

    // Flag, country name and capital
    private val COUNTRIES: List<Country> = listOf(
        Country("🇷🇺", "Россия", "Москва"),
        Country("🇫🇷", "Франция", "Париж"),
        Country("🇩🇪", "Германия", "Берлин"),
        Country("🇬🇧", "Великобритания", "Лондон"),
        Country("🇮🇹", "Италия", "Рим"),
        Country("🇯🇵", "Япония", "Токио"),
        Country("🇺🇸", "США", "Вашингтон"),
        Country("🇨🇳", "Китай", "Пекин"),
        Country("🇪🇸", "Испания", "Мадрид"),
        Country("🇧🇷", "Бразилия", "Бразилиа"),
        Country("🇮🇳", "Индия", "Дели"),
        Country("🇨🇦", "Канада", "Оттава"),
        Country("🇹🇷", "Турция", "Анкара"),
        Country("🇪🇬", "Египет", "Каир"),
        Country("🇺🇦", "Украина", "Киев"),
        Country("🇧🇾", "Беларусь", "Минск"),
        Country("🇰🇿", "Казахстан", "Астана"),
        Country("🇵🇱", "Польша", "Варшава"),
        Country("🇬🇷", "Греция", "Афины"),
        Country("🇵🇹", "Португалия", "Лиссабон"),
        Country("🇳🇱", "Нидерланды", "Амстердам"),
        Country("🇸🇪", "Швеция", "Стокгольм"),
        Country("🇳🇴", "Норвегия", "Осло"),
        Country("🇫🇮", "Финляндия", "Хельсинки"),
        Country("🇨🇭", "Швейцария", "Берн"),
        Country("🇦🇺", "Австралия", "Канберра"),
        Country("🇦🇷", "Аргентина", "Буэнос-Айрес"),
        Country("🇲🇽", "Мексика", "Мехико"),
        Country("🇰🇷", "Южная Корея", "Сеул"),
        Country("🇬🇪", "Грузия", "Тбилиси"),
        Country("🇮🇪", "Ирландия", "Дублин"),
        Country("🇧🇪", "Бельгия", "Брюссель"),
        Country("🇦🇹", "Австрия", "Вена"),
        Country("🇨🇿", "Чехия", "Прага"),
        Country("🇭🇺", "Венгрия", "Будапешт"),
        Country("🇷🇴", "Румыния", "Бухарест"),
        Country("🇧🇬", "Болгария", "София"),
        Country("🇷🇸", "Сербия", "Белград"),
        Country("🇭🇷", "Хорватия", "Загреб"),
        Country("🇩🇰", "Дания", "Копенгаген"),
        Country("🇮🇸", "Исландия", "Рейкьявик"),
        Country("🇱🇹", "Литва", "Вильнюс"),
        Country("🇱🇻", "Латвия", "Рига"),
        Country("🇪🇪", "Эстония", "Таллин"),
        Country("🇦🇲", "Армения", "Ереван"),
        Country("🇦🇿", "Азербайджан", "Баку"),
        Country("🇺🇿", "Узбекистан", "Ташкент"),
        Country("🇰🇬", "Киргизия", "Бишкек"),
        Country("🇹🇭", "Таиланд", "Бангкок"),
        Country("🇻🇳", "Вьетнам", "Ханой"),
        Country("🇮🇩", "Индонезия", "Джакарта"),
        Country("🇮🇷", "Иран", "Тегеран"),
        Country("🇿🇦", "ЮАР", "Претория"),
        Country("🇳🇬", "Нигерия", "Абуджа"),
        Country("🇰🇪", "Кения", "Найроби"),
        Country("🇨🇺", "Куба", "Гавана"),
        Country("🇨🇱", "Чили", "Сантьяго"),
        Country("🇵🇪", "Перу", "Лима"),
        Country("🇳🇿", "Новая Зеландия", "Веллингтон")
    )
}
