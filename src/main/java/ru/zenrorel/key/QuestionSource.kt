/*
 * Builds lists of multiple-choice Question objects for a subject, grade, topic id, count and
 * difficulty level. generate sends arithmetic topics to mathQuestion, which computes operands and
 * an answer and surrounds the answer with numeric distractors. Russian and English topics go
 * through pickBankLeveled over fixed banks, flag and capital topics are built from COUNTRIES, and
 * the mixed mode picks a subject and topic per question through Catalog. Every step that reorders
 * or trims options finds the correct one again by its text, so correctIndex stays valid. The
 * caller's Random drives generation, while the banks' own option order is fixed once at
 * initialization.
 */
package ru.zenrorel.key

import kotlin.random.Random

/**
 * All banks are built once, when the object is first used. After that it holds only read-only
 * lists, so calls share no mutable state apart from the Random passed in.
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

    /**
     * Each English topic maps to questions made by engPairs: the Russian translation plus two
     * other translations from the same topic, so every item has three options. Topics are separate
     * banks, which is why a word such as "cat" can occur in two of them.
     */
    private val ENGLISH: Map<String, List<Question>> = mapOf(
        "eng_word" to engPairs(
            "cat" to "кошка", "dog" to "собака", "house" to "дом", "book" to "книга", "apple" to "яблоко",
            "water" to "вода", "school" to "школа", "friend" to "друг", "table" to "стол", "sun" to "солнце",
            "tree" to "дерево", "milk" to "молоко", "mother" to "мама", "father" to "папа", "boy" to "мальчик",
            "girl" to "девочка", "hand" to "рука", "head" to "голова", "window" to "окно", "door" to "дверь",
            "bread" to "хлеб", "city" to "город", "family" to "семья", "teacher" to "учитель", "pen" to "ручка",
            "ball" to "мяч", "chair" to "стул", "night" to "ночь", "day" to "день", "big" to "большой",
            "egg" to "яйцо", "name" to "имя", "room" to "комната", "street" to "улица", "car" to "машина",
            "road" to "дорога", "garden" to "сад", "flower" to "цветок", "river" to "река", "sea" to "море",
            "sky" to "небо", "star" to "звезда", "moon" to "луна", "rain" to "дождь", "snow" to "снег",
            "wind" to "ветер", "fire" to "огонь", "food" to "еда", "tea" to "чай", "meat" to "мясо",
            "cheese" to "сыр", "sugar" to "сахар", "plate" to "тарелка", "spoon" to "ложка", "cup" to "чашка",
            "bed" to "кровать", "floor" to "пол", "toy" to "игрушка"
        ),
        "eng_num" to engPairs(
            "one" to "1", "two" to "2", "three" to "3", "four" to "4", "five" to "5",
            "six" to "6", "seven" to "7", "eight" to "8", "nine" to "9", "ten" to "10",
            "eleven" to "11", "twelve" to "12", "twenty" to "20", "hundred" to "100",
            "thirteen" to "13", "fourteen" to "14", "fifteen" to "15", "sixteen" to "16",
            "seventeen" to "17", "eighteen" to "18", "nineteen" to "19",
            "thirty" to "30", "forty" to "40", "fifty" to "50", "sixty" to "60",
            "seventy" to "70", "eighty" to "80", "ninety" to "90"
        ),
        "eng_color" to engPairs(
            "red" to "красный", "blue" to "синий", "green" to "зелёный", "yellow" to "жёлтый",
            "black" to "чёрный", "white" to "белый", "orange" to "оранжевый", "brown" to "коричневый",
            "pink" to "розовый", "grey" to "серый", "purple" to "фиолетовый", "gold" to "золотой",
            "silver" to "серебряный", "dark" to "тёмный", "light" to "светлый", "bright" to "яркий",
            "cream" to "кремовый", "beige" to "бежевый", "lime" to "салатовый", "navy" to "тёмно-синий",
            "coral" to "коралловый", "mint" to "мятный", "amber" to "янтарный", "ruby" to "рубиновый"
        ),
        "eng_animal" to engPairs(
            "cat" to "кошка", "dog" to "собака", "fox" to "лиса", "bear" to "медведь", "bird" to "птица",
            "fish" to "рыба", "cow" to "корова", "horse" to "лошадь", "wolf" to "волк", "hare" to "заяц",
            "frog" to "лягушка", "mouse" to "мышь", "duck" to "утка", "hen" to "курица", "pig" to "свинья",
            "sheep" to "овца", "lion" to "лев", "monkey" to "обезьяна", "tiger" to "тигр",
            "elephant" to "слон", "giraffe" to "жираф", "zebra" to "зебра", "rabbit" to "кролик",
            "goat" to "коза", "deer" to "олень", "snake" to "змея", "turtle" to "черепаха",
            "dolphin" to "дельфин", "whale" to "кит", "shark" to "акула", "crocodile" to "крокодил",
            "panda" to "панда", "squirrel" to "белка", "owl" to "сова", "eagle" to "орёл", "penguin" to "пингвин"
        ),
    )

    /**
     * Banks of Russian questions, keyed by the Russian topic ids of Catalog. In each item built by
     * ru, st and vocab the correct answer comes first; pickBankLeveled shuffles the options.
     */
    private val RUSSIAN: Map<String, List<Question>> = mapOf(
        "zhishi" to listOf(
            ru("Вставь букву: ж_раф", "жираф", "жыраф", "жи пиши с буквой и"),
            ru("Вставь букву: маш_на", "машина", "машына", "ши пиши с буквой и"),
            ru("Вставь букву: ш_шка", "шишка", "шышка", "ши пиши с буквой и"),
            ru("Вставь букву: лыж_", "лыжи", "лыжы", "жи пиши с буквой и"),
            ru("Вставь букву: ч_шка", "чашка", "чяшка", "ча пиши с буквой а"),
            ru("Вставь букву: рощ_", "роща", "рощя", "ща пиши с буквой а"),
            ru("Вставь букву: ч_сы", "часы", "чясы", "ча пиши с буквой а"),
            ru("Вставь букву: ч_до", "чудо", "чюдо", "чу пиши с буквой у"),
            ru("Вставь букву: щ_ка", "щука", "щюка", "щу пиши с буквой у"),
            ru("Вставь букву: ч_гун", "чугун", "чюгун", "чу пиши с буквой у")
        ),
        "vocab1" to vocab("корова", "собака", "ворона", "воробей", "сорока", "молоко",
            "петух", "карандаш", "заяц", "лисица", "девочка", "мальчик"),
        "unstressed" to listOf(
            ru("Вставь букву: гр_за", "гроза", "граза", "проверка: грозы"),
            ru("Вставь букву: в_да", "вода", "вада", "проверка: воды"),
            ru("Вставь букву: тр_ва", "трава", "трова", "проверка: травы"),
            ru("Вставь букву: з_ма", "зима", "зема", "проверка: зимы"),
            ru("Вставь букву: г_ра", "гора", "гара", "проверка: горы"),
            ru("Вставь букву: зв_зда", "звезда", "звизда", "проверка: звёзды"),
            ru("Вставь букву: сл_ны", "слоны", "сланы", "проверка: слон"),
            ru("Вставь букву: стр_ла", "стрела", "стрила", "проверка: стрелы"),
            ru("Вставь букву: д_жди", "дожди", "дажди", "проверка: дождь"),
            ru("Вставь букву: р_ка", "река", "рика", "проверка: речка")
        ),
        "paired" to listOf(
            ru("Вставь букву: ду_", "дуб", "дуп", "проверка: дубы"),
            ru("Вставь букву: гри_", "гриб", "грип", "проверка: грибы"),
            ru("Вставь букву: зу_", "зуб", "зуп", "проверка: зубы"),
            ru("Вставь букву: сне_", "снег", "снек", "проверка: снега"),
            ru("Вставь букву: моро_", "мороз", "морос", "проверка: морозы"),
            ru("Вставь букву: хле_", "хлеб", "хлеп", "проверка: хлеба"),
            ru("Вставь букву: са_", "сад", "сат", "проверка: сады"),
            ru("Вставь букву: гла_", "глаз", "глас", "проверка: глаза"),
            ru("Вставь букву: сапо_", "сапог", "сапок", "проверка: сапоги"),
            ru("Вставь букву: но_", "нож", "нош", "проверка: ножи"),
            ru("Вставь букву: ло_ка", "ложка", "лошка", "проверка: ложечка"),
            ru("Вставь букву: берё_ка", "берёзка", "берёска", "проверка: берёза")
        ),
        "vocab2" to vocab("берёза", "ветер", "город", "капуста", "морковь", "народ", "одежда",
            "ребята", "суббота", "тетрадь", "улица", "огурец"),
        "synant" to listOf(
            synPair("смелый", "храбрый"), synPair("грустный", "печальный"), synPair("большой", "огромный"),
            synPair("бежать", "мчаться"), synPair("друг", "товарищ"),
            antPair("день", "ночь"), antPair("горячий", "холодный"), antPair("высокий", "низкий"),
            antPair("весёлый", "грустный"), antPair("лёгкий", "тяжёлый")
        ),
        "orf3" to vocab("аптека", "библиотека", "вокзал", "восток", "горизонт", "завтрак", "извини",
            "календарь", "квартира", "компьютер", "километр", "пассажир", "пшеница", "хоккей"),
        "orfoep3" to listOf(
            st("звонит", "звонИт", "звОнит"), st("торты", "тОрты", "тортЫ"), st("щавель", "щавЕль", "щАвель"),
            st("красивее", "красИвее", "красивЕе"), st("километр", "киломЕтр", "килОметр"),
            st("банты", "бАнты", "бантЫ"), st("портфель", "портфЕль", "пОртфель"), st("шарфы", "шАрфы", "шарфЫ"),
            st("жалюзи", "жалюзИ", "жАлюзи"), st("алфавит", "алфавИт", "Алфавит"),
            st("магазин", "магазИн", "магАзин"), st("договор", "договОр", "дОговор")
        ),
        "omonym" to omonyms(
            "ключ" to "Им открывают замок", "ключ" to "Родник, из которого бьёт вода",
            "лук" to "Овощ с горьким вкусом", "лук" to "Из него стреляют стрелами",
            "коса" to "Заплетённые волосы", "коса" to "Ею косят траву",
            "норка" to "Домик зверька в земле", "норка" to "Пушной зверёк",
            "ручка" to "Ею пишут в тетради", "ручка" to "За неё открывают дверь",
            "кран" to "Из него течёт вода", "кран" to "Машина, которая поднимает грузы"
        ),
        "stress" to listOf(
            st("кухонный", "кУхонный", "кухОнный"), st("облегчить", "облегчИть", "облЕгчить"),
            st("дремота", "дремОта", "дрЕмота"), st("средства", "срЕдства", "средствА"),
            st("квартал", "квартАл", "квАртал"), st("каталог", "каталОг", "катАлог"),
            st("оптовый", "оптОвый", "Оптовый"), st("украинский", "украИнский", "украинскИй"),
            st("понявший", "понЯвший", "пОнявший"), st("звонишь", "звонИшь", "звОнишь")
        ),
        "vocab4" to vocab("автомобиль", "агроном", "беседа", "богатство", "вагон", "везде", "впереди",
            "газета", "директор", "пейзаж", "солдат", "шоссе")
    )

    /**
     * Unknown topic ids fall back to "vocab1" or "eng_word" for the bank subjects, and an unknown
     * subject yields "add20" sums. Math and flag questions are drawn independently, so the same
     * one can repeat, while bank subjects repeat only after their level pool is used up. n = 0
     * returns an empty list. Flags get 2, 3 or 4 options by level, and math always gets 4.
     */
    fun generate(
        subject: String, grade: Int, topicId: String, n: Int, level: String = "Средний", rnd: Random = Random
    ): List<Question> = when (subject) {
        "Математика" -> List(n) { mathQuestion(topicId, rnd, level) }
        "Русский язык" -> pickBankLeveled(RUSSIAN[topicId] ?: RUSSIAN["vocab1"]!!, n, level, rnd)
        "Английский" -> pickBankLeveled(ENGLISH[topicId] ?: ENGLISH["eng_word"]!!, n, level, rnd)
        "Флаги и страны" -> List(n) { worldQuestion(topicId, rnd, optionCountFor(level)) }
        "Всё вперемешку" -> mixedQuestions(grade, n, level, rnd)
        else -> List(n) { mathQuestion("add20", rnd, level) }
    }

    /**
     * Builds count questions one at a time, each from a randomly chosen mix subject and one of its
     * topics for the grade. Unlike generate, bank items here keep all their options and flag
     * questions always have 4.
     */
    private fun mixedQuestions(grade: Int, count: Int, level: String, rnd: Random): List<Question> {
        val out = mutableListOf<Question>()
        // Caps attempts at count × 30, so a grade with no topics for any mix subject cannot loop
        // forever; for example, count 10 allows 300 draws.
        var guard = 0
        while (out.size < count && guard < count * 30) {
            guard++
            val subj = Catalog.MIX_SUBJECTS[rnd.nextInt(Catalog.MIX_SUBJECTS.size)]
            val topics = Catalog.topics(subj, grade)
            // A subject with no topics for this grade costs one attempt, and the loop draws again.
            if (topics.isEmpty()) continue
            val tid = topics[rnd.nextInt(topics.size)].id
            // Topic ids come from Catalog; an id with no bank here falls back to "vocab1" or
            // "eng_word".
            out += when (subj) {
                "Математика" -> mathQuestion(tid, rnd, level)
                "Русский язык" -> pickOne(RUSSIAN[tid] ?: RUSSIAN["vocab1"]!!, rnd)
                "Английский" -> pickOne(ENGLISH[tid] ?: ENGLISH["eng_word"]!!, rnd)
                "Флаги и страны" -> worldQuestion(tid, rnd, 4)
                else -> mathQuestion("add20", rnd, level)
            }
        }
        // Pads with "add20" sums when the attempt cap ran out first, so the result always has
        // exactly count items.
        while (out.size < count) out += mathQuestion("add20", rnd, level)
        return out
    }

    /**
     * The bank must be non-empty, because nextInt(0) throws IllegalArgumentException.
     */
    private fun pickOne(bank: List<Question>, rnd: Random): Question =
        shuffleOptions(bank[rnd.nextInt(bank.size)], rnd)

    /**
     * Any level string other than the three named ones, including "Средний", selects mid.
     */
    private fun byLevel(level: String, easy: Int, mid: Int, adv: Int, olymp: Int): Int =
        when (level) {
            "Лёгкий" -> easy
            "Продвинутый" -> adv
            "Олимпиада" -> olymp
            else -> mid
        }

    // ===== Математика: сложность по уровню =====
    private fun mathQuestion(topic: String, rnd: Random, level: String): Question {
        // Each non-returning branch below must assign op, explOp and answer exactly once, or
        // Kotlin's definite-assignment check rejects it. nextInt(from, until) excludes until, and
        // until must be greater than from.
        val op: String
        val explOp: String
        val answer: Int
        when (topic) {
            "divbig" -> {
                // The dividend is built as d × q, so the division is exact: d = 4 and q = 15 give
                // "60 ÷ 4" with answer 15. On Лёгкий, q runs 11..19.
                val hi = byLevel(level, 20, 40, 90, 90)
                val d = rnd.nextInt(2, 10)
                val q = rnd.nextInt(11, hi)
                val dv = d * q
                op = "$dv ÷ $d"; explOp = "$dv разделить на $d"; answer = q
            }
            "mulcol" -> { // умножение в столбик
                // a runs 11..aHi inclusive, and b is 2..5 on Лёгкий and 2..9 otherwise, e.g. 23 ×
                // 7 = 161.
                val aHi = byLevel(level, 30, 99, 99, 99)      // двузначное
                val a = rnd.nextInt(11, aHi + 1)
                val b = rnd.nextInt(2, byLevel(level, 6, 10, 10, 10))
                op = "$a × $b"; explOp = "$a умножить на $b"; answer = a * b
            }
            "multab" -> {
                // На олимпиаде первый множитель от 11 до 19,
                // иначе оба множителя ограничены уровнем.
                val a: Int
                val b: Int
                if (level == "Олимпиада") {
                    a = rnd.nextInt(11, 20)
                    b = rnd.nextInt(2, 10)
                } else {
                    // hi values of 6, 10 and 13 give factors 2..5 on Лёгкий, 2..9 on Средний and
                    // 2..12 on Продвинутый.
                    val hi = byLevel(level, 6, 10, 13, 10)
                    a = rnd.nextInt(2, hi)
                    b = rnd.nextInt(2, hi)
                }
                op = "$a × $b"; explOp = "$a умножить на $b"; answer = a * b
            }
            "mul3d" -> {
                // Трёхзначное число × однозначное.
                val hi = byLevel(level, 100, 100, 200, 300) // нижняя граница 100…300
                // The lower bound grows with level (100, 100, 200, 300) while the upper bound
                // stays at 998, so a always has three digits.
                val a = rnd.nextInt(hi, 999)
                val b = rnd.nextInt(2, byLevel(level, 6, 10, 10, 10))
                op = "$a × $b"; explOp = "$a умножить на $b"; answer = a * b
            }
            "order" -> {
                // Порядок действий: a + b × c, умножение первым.
                val hi = byLevel(level, 6, 10, 12, 20)
                val a = rnd.nextInt(2, hi)
                val b = rnd.nextInt(2, hi)
                val c = rnd.nextInt(2, hi)
                val ans = a + b * c                     // умножение раньше сложения
                op = "$a + $b × $c"
                explOp = "$a плюс $b умножить на $c"
                // This branch returns early with its own diffHint instead of reaching the shared
                // tail. For example, 3 + 4 × 5 gives 23, while working left to right would give
                // 35.
                val opts = numberOptions(ans, rnd)
                return Question(
                    prompt = "$op = ?",
                    options = opts.map { it.toString() },
                    correctIndex = opts.indexOf(ans),
                    explanation = explOp,
                    diffHint = "сначала умножение, потом сложение"
                )
            }
            "sub20" -> {
                val hi = byLevel(level, 10, 20, 20, 20)
                // a is 2..hi inclusive and b is 1..a−1, so the difference is at least 1. Лёгкий
                // keeps a ≤ 10.
                val a = rnd.nextInt(2, hi + 1); val b = rnd.nextInt(1, a)
                op = "$a − $b"; explOp = "$a минус $b"; answer = a - b
            }
            "sub100" -> {
                val hi = byLevel(level, 40, 100, 100, 200)
                // a is 20..hi and b is 5..a−1, so the answer is positive. Олимпиада raises hi to
                // 200.
                val a = rnd.nextInt(20, hi + 1); val b = rnd.nextInt(5, a)
                op = "$a − $b"; explOp = "$a минус $b"; answer = a - b
            }
            "sub2d" -> {
                val hi = byLevel(level, 60, 99, 99, 99)
                // a is 30..hi and b is 10..a−1, so both operands have two digits.
                val a = rnd.nextInt(30, hi + 1); val b = rnd.nextInt(10, a)
                op = "$a − $b"; explOp = "$a минус $b"; answer = a - b
            }
            "add100" -> {
                val hi = byLevel(level, 40, 100, 100, 200)
                // b is capped at hi − a, so the sum never exceeds hi: with hi = 40 and a = 30, b
                // is 1..10. a stops at hi − 6, so hi must stay above 10.
                val a = rnd.nextInt(5, hi - 5); val b = rnd.nextInt(1, hi - a + 1)
                op = "$a + $b"; explOp = "$a плюс $b"; answer = a + b
            }
            "addbig" -> {
                val aHi = byLevel(level, 500, 900, 1000, 5000)
                // Only a scales with level; b is 50..199, and the sum is not capped.
                val a = rnd.nextInt(100, aHi); val b = rnd.nextInt(50, 200)
                op = "$a + $b"; explOp = "$a плюс $b"; answer = a + b
            }
            "add2d" -> {
                val hi = byLevel(level, 50, 90, 99, 99)
                // Both terms are 10..hi−1, so the sum can reach 2 × (hi − 1), e.g. 98 on Лёгкий.
                val a = rnd.nextInt(10, hi); val b = rnd.nextInt(10, hi)
                op = "$a + $b"; explOp = "$a плюс $b"; answer = a + b
            }
            "mul25" -> {
                // The first factor tops out at 3, 5, 7 or 9 by level; the second is 2..9.
                val a = rnd.nextInt(2, byLevel(level, 4, 6, 8, 10)); val b = rnd.nextInt(2, 10)
                op = "$a × $b"; explOp = "$a умножить на $b"; answer = a * b
            }
            "div" -> {
                val hi = byLevel(level, 6, 10, 13, 13)
                // Built from divisor and quotient, so a divides evenly: b = 6 and q = 7 give "42 ÷
                // 6".
                val b = rnd.nextInt(2, hi); val q = rnd.nextInt(2, hi); val a = b * q
                op = "$a ÷ $b"; explOp = "$a разделить на $b"; answer = q
            }
            "add20" -> {
                val hi = byLevel(level, 10, 20, 20, 20)
                // b is capped at hi − a, so the sum never exceeds hi: on Лёгкий, a = 7 leaves b at
                // 1..3 and sums of at most 10.
                val a = rnd.nextInt(1, hi); val b = rnd.nextInt(1, hi - a + 1)
                op = "$a + $b"; explOp = "$a плюс $b"; answer = a + b
            }
            else -> {
                // Any unlisted topic gets a sum of two numbers from 2..12.
                val a = rnd.nextInt(2, 13); val b = rnd.nextInt(2, 13)
                op = "$a + $b"; explOp = "$a плюс $b"; answer = a + b
            }
        }
        // numberOptions always includes the answer, so indexOf never returns −1 here.
        val options = numberOptions(answer, rnd)
        return Question(
            prompt = "$op = ?",
            options = options.map { it.toString() },
            correctIndex = options.indexOf(answer),
            explanation = explOp,
            diffHint = ""
        )
    }

    /**
     * Returns exactly four distinct positive numbers, including answer, in random order.
     */
    private fun numberOptions(answer: Int, rnd: Random): List<Int> {
        val set = linkedSetOf(answer)
        // Distractors lie within ±12 of answers above 30 and within ±6 otherwise; answer 8 draws
        // candidates from 2..14.
        val spread = if (answer > 30) 12 else 6
        var guard = 0
        while (set.size < 4 && guard < 200) {
            val c = answer + rnd.nextInt(-spread, spread + 1)
            // Zero and negatives are rejected, so small answers have fewer candidates: answer 1
            // can only take 2..7. The set silently drops repeats.
            if (c > 0 && c != answer) set.add(c)
            guard++
        }
        // When 200 tries are not enough, the missing slots are filled with answer+1, answer+2, …,
        // which guarantees four options.
        var k = answer + 1
        while (set.size < 4) { if (k > 0) set.add(k); k++ }
        return set.toList().shuffled(rnd)
    }

    // ---- страны / столицы ----
    private data class Country(val flag: String, val name: String, val capital: String)

    /**
     * Topic "capitals" asks for a country's capital, and every other topic id asks which country a
     * flag belongs to. opts sets how many options optionsFrom returns.
     */
    private fun worldQuestion(topicId: String, rnd: Random, opts: Int): Question {
        val c = COUNTRIES[rnd.nextInt(COUNTRIES.size)]
        return if (topicId == "capitals") {
            val all = COUNTRIES.map { it.capital }
            val options = optionsFrom(c.capital, all, rnd, opts)
            Question(
                "Столица: ${c.name}?",
                options, options.indexOf(c.capital),
                explainPrompt = "Столица ${c.name}?",
                explanation = "Столица — ${c.capital}"
            )
        } else {
            val all = COUNTRIES.map { it.name }
            val options = optionsFrom(c.name, all, rnd, opts)
            Question(
                "Чей это флаг?\n${c.flag}",
                options, options.indexOf(c.name),
                explainPrompt = "Какая это страна?",
                explanation = "Это ${c.name}"
            )
        }
    }

    /** Сборник вариантов ответа: правильный + неверные из пула, перемешано. `max` = сколько вариантов. */
    private fun optionsFrom(correct: String, pool: List<String>, rnd: Random, max: Int = 4): List<String> {
        // The linked set starts with the correct text and ignores repeats, so the result holds at
        // most max distinct strings. It holds fewer only when the pool has fewer than max − 1
        // distinct other values. The final shuffle moves the correct one away from index 0.
        val opts = linkedSetOf(correct)
        for (s in pool.filter { it != correct }.shuffled(rnd)) { if (opts.size >= max) break; opts.add(s) }
        return opts.toList().shuffled(rnd)
    }

    /** Сложность → число вариантов ответа: Лёгкий=2, Средний=3, остальные=4. */
    private fun optionCountFor(level: String): Int = when (level) {
        "Лёгкий" -> 2; "Средний" -> 3; else -> 4
    }

    /** Добирает n вопросов из банка, перемешивая варианты (несколько проходов, если банка меньше). */
    private fun pickBank(bank: List<Question>, n: Int, rnd: Random): List<Question> {
        // Each pass through the bank is a fresh shuffle, so every question is used once per pass
        // before any repeats. A pass boundary can still put the same item twice in a row. An empty
        // bank with n > 0 throws at pool[0].
        val pool = bank.shuffled(rnd).toMutableList()
        val out = ArrayList<Question>(n)
        var idx = 0
        while (out.size < n) {
            if (idx >= pool.size) { pool.shuffle(rnd); idx = 0 }
            val q = pool[idx]; idx++
            out.add(shuffleOptions(q, rnd))
        }
        return out
    }

    /** Как pickBank, но сортирует банк, берёт его часть по уровню сложности и урезает число вариантов. */
    private fun pickBankLeveled(bank: List<Question>, n: Int, level: String, rnd: Random): List<Question> {
        // Prompt length sets the difficulty order. sortedBy is stable, so banks whose prompts all
        // have the same length, such as the vocab banks with "Как правильно?", keep their listed
        // order, and Лёгкий simply gets the first words.
        val sorted = bank.sortedBy { it.prompt.length }
        val m = sorted.size
        // With m = 12, Лёгкий takes the first 6, Продвинутый the last 7 and Олимпиада the last 4
        // (40% of 12 is 4). coerceIn(4, m) throws when the bank has fewer than 4 items.
        val pool = when (level) {
            "Лёгкий" -> sorted.take((m * 55 / 100).coerceIn(4, m))
            "Продвинутый" -> sorted.takeLast((m * 60 / 100).coerceIn(4, m))
            "Олимпиада" -> sorted.takeLast((m * 40 / 100).coerceIn(4, m))
            else -> sorted // остальные уровни → весь набор
        }
        // Russian items carry two options, so trimming only affects English items (three) and
        // homonym items (four); for example, a homonym item on Средний drops to 3 options.
        val optCount = optionCountFor(level)   // 2 на Лёгком … 4 на Олимпиаде
        val p = pool.shuffled(rnd).toMutableList()
        val out = ArrayList<Question>(n)
        var idx = 0
        while (out.size < n) {
            // Uses the same pass-and-reshuffle cycle as pickBank, over the leveled pool.
            if (idx >= p.size) { p.shuffle(rnd); idx = 0 }
            out.add(limitOptions(shuffleOptions(p[idx], rnd), optCount, rnd)); idx++
        }
        return out
    }

    /** Оставляет не больше max вариантов (правильный + случайные неверные), перемешивает. */
    private fun limitOptions(q: Question, max: Int, rnd: Random): Question {
        // Nothing is dropped or reshuffled when the item already fits.
        if (q.options.size <= max) return q
        val correctText = q.options[q.correctIndex]
        // Keeps the correct text plus max − 1 random wrong ones, then reshuffles so the correct
        // option can land anywhere.
        val chosen = (listOf(correctText) + q.options.filterIndexed { i, _ -> i != q.correctIndex }
            .shuffled(rnd).take(max - 1)).shuffled(rnd)
        return q.copy(options = chosen, correctIndex = chosen.indexOf(correctText))
    }

    /** Перемешивает варианты ответа вопроса, не меняя правильность. */
    private fun shuffleOptions(q: Question, rnd: Random): Question {
        // The correct option is located by its text, which keeps correctIndex pointing at the same
        // answer after the shuffle.
        val correctText = q.options[q.correctIndex]
        val opts = q.options.shuffled(rnd)
        return q.copy(options = opts, correctIndex = opts.indexOf(correctText))
    }

    // ---- мелкие конструкторы вопросов ----
    private fun ru(prompt: String, correct: String, wrong: String, explain: String): Question =
        Question(prompt, listOf(correct, wrong), 0, "", explain)

    /**
     * The prompt pairs the two words; option 0, "Антоним", is correct until shuffleOptions moves
     * it.
     */
    private fun antPair(a: String, b: String): Question =
        Question("$a — $b", listOf("Антоним", "Синоним"), 0, "", "«$a» и «$b» — антонимы (противоположные)")

    /**
     * Works like antPair, but with "Синоним" as the correct option 0.
     */
    private fun synPair(a: String, b: String): Question =
        Question("$a — $b", listOf("Синоним", "Антоним"), 0, "", "«$a» и «$b» — синонимы (близкие по смыслу)")

    /**
     * The options differ only in which vowel is uppercase, and the uppercase letter marks the
     * stress. The correct form is option 0.
     */
    private fun st(word: String, correct: String, wrong: String): Question =
        Question("Где ударение? «$word»", listOf(correct, wrong), 0, "", "верно: $correct")


    /**
     * Runs once while ENGLISH is built and shuffles with the default Random rather than the
     * caller's rnd, so the chosen distractors are fixed for the process; later shuffles only
     * reorder them. Each question offers the translation plus two others from the same topic, e.g.
     * "cat" gets "кошка" and two other words from its list.
     */
    private fun engPairs(vararg pairs: Pair<String, String>): List<Question> {
        val all = pairs.map { it.second }
        return pairs.map { (en, ru) ->
            val wrong = all.filter { it != ru }.shuffled().take(2)
            val options = (listOf(ru) + wrong).shuffled()
            Question("Перевод: $en", options, options.indexOf(ru), explainPrompt = en, explanation = "$en — $ru")
        }
    }

    private fun omonyms(vararg pairs: Pair<String, String>): List<Question> {
        // Words are deduplicated, so a word with two meanings counts once. The six distinct words
        // here give each definition its word plus three others, four options in all.
        val words = pairs.map { it.first }.distinct()
        return pairs.map { (w, d) ->
            val others = words.filter { it != w }.shuffled().take(3)
            val options = (listOf(w) + others).shuffled()
            Question("Что это?\n$d", options, options.indexOf(w), explainPrompt = d,
                explanation = "Это «$w». У этого слова несколько значений — это омоним.")
        }
    }

    /**
     * Each word becomes a two-option spelling question, with the word first and distort's
     * misspelling second.
     */
    private fun vocab(vararg words: String): List<Question> = words.map { w ->
        Question("Как правильно?", listOf(w, distort(w)), 0, "", "запомни: $w")
    }

    /**
     * Always returns a string that differs from w, so vocab items never have two identical
     * options.
     */
    private fun distort(w: String): String {
        val swap = mapOf('о' to 'а', 'а' to 'о', 'е' to 'и', 'и' to 'е', 'я' to 'и', 'ё' to 'о')
        // Сначала меняем первую подходящую букву, кроме последней; иначе — последнюю подходящую;
        // если таких нет, дописываем «а».
        val mid = w.indices.firstOrNull { it < w.length - 1 && swap.containsKey(w[it]) }
        // For example, "корова" has its first 'о' at index 1, giving "карова". The last letter is
        // excluded here, so the word's ending stays intact when another letter can be changed.
        if (mid != null) return w.substring(0, mid) + swap[w[mid]] + w.substring(mid + 1)
        // Reached only when the last letter is the only swappable one, e.g. "мя" becomes "ми".
        val last = w.indices.reversed().firstOrNull { swap.containsKey(w[it]) } ?: -1
        if (last >= 0) return w.substring(0, last) + swap[w[last]] + w.substring(last + 1)
        // A word with none of the six lowercase letters in swap gets "а" appended, which still
        // makes it differ.
        return w + "а"
    }
}
