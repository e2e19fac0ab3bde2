package ru.zenrorel.key

// This file shows part of the QuestionSource object. This part holds the English
// vocabulary tables, keyed by topic, that are built from word pairs at load time.
// Members used here and declared in other parts of the object:
//   fun generate(subject: String, grade: Int, topicId: String, n: Int, level: String = "Средний", rnd: Random = Random): List<Question>
//   private fun engPairs(vararg pairs: Pair<String, String>): List<Question>
object QuestionSource {

    /**
     * Maps each English topic id to its question list, and every list is built once by engPairs
     * when the object is first initialized. A pair listed in two topics, such as "cat" to "кошка"
     * in eng_word and eng_animal, is passed to engPairs separately in each, so each topic gets its
     * own copy of that question. In eng_num the Russian side is a digit string, not a number word.
     * Because mapOf keeps the last value for a repeated key, adding a topic under an id that
     * already exists would silently replace the earlier list. So each new topic id must be
     * distinct from the others.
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
}
